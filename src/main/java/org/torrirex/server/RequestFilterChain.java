/*
 * Passes a request context on to the next step of a filter chain.
 */
package org.torrirex.server;

import java.io.IOException;

public interface RequestFilterChain {

    void filter(RequestContext context) throws IOException;

}
