/*
 * Cookie name and value with a settable max age; Type marks persistent or session cookies.
 */
package org.torrirex.server;

public interface Cookie {
    
    public enum Type {
        
        PERSISTANT,
        
        SESSION

    }
    
    String getName();

    String getValue();
    
    void setMaxAge(int maxAge);
    
    int getMaxAge();

}
