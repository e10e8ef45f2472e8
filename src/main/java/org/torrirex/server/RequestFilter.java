/*
 * A filter with an id and a regex pattern, called with the chain that continues processing.
 */
package org.torrirex.server;

import java.io.IOException;

public interface RequestFilter {

    String getId();
    
    String getPattern();
    
    public void filter(RequestContext context, RequestFilterChain chain) throws IOException;
        
}
