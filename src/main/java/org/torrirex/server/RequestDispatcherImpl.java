/*
 * Hands a request to another path of the servlet container, either forwarding to it or including
 * its output. Each call unwraps the servlet request and response from the context's getSource and
 * asks the container's dispatcher for the stored path.
 */
package org.torrirex.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards to, or includes, a path of the servlet container.
 */
class RequestDispatcherImpl implements RequestDispatcher {

    private final String path;

    RequestDispatcherImpl(String path) {
        this.path = path;
    }

    @Override
    public void forward(RequestContext context) throws IOException {
        HttpServletRequest request = (HttpServletRequest) context.getRequest().getSource();
        try {
            request.getRequestDispatcher(path).forward(request, (HttpServletResponse) context.getResponse().getSource());
        } catch (ServletException e) {
            // The servlet exception is wrapped, with its cause kept, so callers only have to
            // handle IOException.
            throw new IOException(e);
        }
    }

    @Override
    public void include(RequestContext context) throws IOException {
        HttpServletRequest request = (HttpServletRequest) context.getRequest().getSource();
        try {
            request.getRequestDispatcher(path).include(request, (HttpServletResponse) context.getResponse().getSource());
        } catch (ServletException e) {
            throw new IOException(e);
        }
    }
}
