/*
 * Declares one lookup that turns a parameter name into another name.
 */
package org.torrirex.parameter;

public interface ParametersNameProxy {

    public String proxyName(String name);

}
