/*
 * Binds one servlet request and its response into a RequestContext. The constructor wraps them
 * once, in RequestImpl and ResponseImpl, and every later call delegates to those wrappers, so the
 * same parameters, headers and session are seen for the whole request. URI building is handed to
 * the server context, which is passed this context so that URIs use this request's paths.
 */
package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.torrirex.Session;
import org.torrirex.parameter.Parameters;

/**
 * Request context of a servlet request and its response.
 */
class RequestContextImpl extends RequestContext {

    private final Request request;

    private final Response response;

    private final ServerContext serverContext;

    /**
     * @param session the application's session, which is the request's one while the context is bound
     */
    RequestContextImpl(HttpServletRequest request, HttpServletResponse response, Session session,
            ServerContext serverContext) {
        // The request wrapper holds the session, so getSession reads it from there.
        this.request = new RequestImpl(request, session);
        this.response = new ResponseImpl(response);
        this.serverContext = serverContext;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    @Override
    public Reader getReader() throws IOException {
        return request.getReader();
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public void setStatus(Response.Status status) {
        response.setStatus(status);
    }

    @Override
    public void setContentLength(int length) {
        response.setContentLength(length);
    }

    @Override
    public void setContentType(String type) {
        response.setContentType(type);
    }

    @Override
    public void setCharacterEncoding(String characterEncoding) {
        response.setCharacterEncoding(characterEncoding);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        return response.getWriter();
    }

    @Override
    public Session getSession() {
        return request.getSession();
    }

    @Override
    public Parameters getParameters() {
        // The request itself is the parameter set, because RequestImpl fills it from the servlet
        // parameters.
        return request;
    }

    @Override
    public String getURI(String uri, Parameters parameters) {
        // The server context prefixes the context and servlet paths and, when this context asks
        // for absolute URIs, scheme, host and port.
        return serverContext.getURI(this, uri, parameters);
    }

    @Override
    public String getURI(String uri) {
        // The cast selects the String overload; a null query gives a URI without '?'.
        return serverContext.getURI(this, uri, (String) null);
    }
}
