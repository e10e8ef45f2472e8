/*
 * Forwards a request context to, or includes it in, another target's handling.
 */
package org.torrirex.server;

import java.io.IOException;

public interface RequestDispatcher {

    void forward(RequestContext context) throws IOException;
    
    void include(RequestContext context) throws IOException;
    
}
