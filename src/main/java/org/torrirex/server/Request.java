package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Locale;

import org.torrirex.Session;
import org.torrirex.parameter.Parameters;

/**
 * Request parameters are read through the Parameters API. Handlers call containsName and getString
 * on it.
 */
public interface Request extends Parameters {
    
    /**
     * The underlying request object of the hosting server.
     */
    Object getSource();
    
    /**
     * Returns the content length of the request.
     * 
     * @return the content length of the request
     */
    int getContentLength();
    
    /**
     * Returns the MIME type of the request data.
     * 
     * @return MIME type
     */
    String getContentType();

    /**
     * Returns the context path of the request.
     * 
     * @return the context path
     */
    String getContextPath();
    
    /**
     * Returns the request body as an input stream of bytes. This 
     * should be used only if the data does not need to be converted
     * to a string.
     * 
     * @return the request body as a stream of bytes
     * @throws IOException if an I/O error occur
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns the request body as an reader of bytes. A conversion 
     * between bytes and characters is implicit based on some defined
     * conversion set.
     * 
     * @return the request body as a Reader
     * @throws IOException if an I/O error occur
     */
    Reader getReader() throws IOException;

    /**
     * Returns the query string that is contained in the request URL.
     * 
     * @return the query string
     */
    String getQueryString();

    /**
     * Returns the path part which originated the request. This path includes
     * the registered path for the handler which processes it, and the 
     * parameters which are passed to the set of filters and the handler.<p>
     * 
     * For example, if the query is "http://localhost:8080/implementation/test.res?a=bc%20de"
     * then the request path is /implementation/test.res. Note that the 
     * "a=bc%20de" parameter in the query string is not part of the 
     * request path.  
     * 
     * @return the request path after the context processing, i.e., 
     *      the request path which originated the request
     */
    String getRequestPath();
    
    /**
     * Gets an iterator of all the cookies sent by the client.
     * 
     * @return an iterator of cookies
     */
    Iterator<Cookie> getCookies();
    
    /**
     * Gets a cookie by name. If there are many cookies with
     * the same name, the first cookie is returned. 
     * 
     * @param cookieName the name of the cookie
     * @return the cookie or null if the 
     *      cookie does not exist
     */
    Cookie getCookie(String cookieName);
    
    /**
     * Headers are read through the Parameters API. For example, getDateTime reads
     * If-Modified-Since.
     */
    Headers getHeaders();
    
    /**
     * Returns the current session associated with this request.
     * 
     * @return the session associated with this request
     */
    Session getSession();
    
    /**
     * The returned dispatcher forwards to, or includes, the given path.
     */
    RequestDispatcher getRequestDispatcher(String path);
    
    /**
     * Address of the client that sent the request.
     */
    String getRemoteAddress();
    
    /**
     * Locale associated with the request.
     */
    Locale getLocale();
    
    void bufferRequest() throws IOException;
    
}
