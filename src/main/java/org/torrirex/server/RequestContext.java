/*
 * Holds the request context of the current thread in a ThreadLocal and declares the abstract
 * accessors for the request, response, body streams, session and parameters. Request processing is
 * expected to call setContext before code uses getContext, and reset afterwards so the thread does
 * not keep the context.
 */
package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import org.torrirex.Session;
import org.torrirex.parameter.Parameters;

public abstract class RequestContext {

    /**
     * One slot per thread, so concurrent requests on different threads never see each other's
     * context.
     */
    private static ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<RequestContext>();
    
    /**
     * Only stored and returned here; false until setAbsoluteURIs is called.
     */
    private boolean absoluteURIs;
    
    /**
     * Throws ServerException instead of returning null when the thread has no context; isAvailable
     * checks without throwing.
     */
    public static RequestContext getContext() {
        RequestContext context = CONTEXT.get();
        if(context == null) {
            throw new ServerException("Current thread " + Thread.currentThread() + 
                    "doesn't have a request context associated");
        }
        return context;
    }
    
    public static void setContext(RequestContext context) {
        CONTEXT.set(context);
    }
    
    public static void reset() {
        // Removing the entry rather than storing null releases the context from pooled threads
        // that outlive the request.
        CONTEXT.remove();
    }
    
    public static boolean isAvailable() {
        return (CONTEXT.get() != null);
    }
    
    public abstract Request getRequest();
    
    public abstract InputStream getInputStream() throws IOException;
    
    public abstract Reader getReader() throws IOException;
    
    public abstract Response getResponse();
    
    public abstract void setStatus(Response.Status status);

    public abstract void setContentLength(int length);
    
    public abstract void setContentType(String type);
    
    public abstract void setCharacterEncoding(String characterEncoding);
    
    public abstract OutputStream getOutputStream() throws IOException;

    public abstract PrintWriter getWriter() throws IOException;
    
    public abstract Session getSession();
    
    public abstract Parameters getParameters();
    
    public boolean isAbsoluteURIs() {
        return absoluteURIs;
    }
    
    public void setAbsoluteURIs(boolean absoluteURIs) {
        this.absoluteURIs = absoluteURIs;
    }
    
    /**
     * Return the URI relative to the base context and adding request
     * parameters.
     * 
     * @param uri the URI to process
     * @param parameters the parameters of the URL
     * @return the processed URI
     */
    public abstract String getURI(String uri, Parameters parameters);
    
    public abstract String getURI(String uri);
    
}
