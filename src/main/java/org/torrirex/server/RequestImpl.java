/*
 * Wraps a servlet request as the application's Request. Its parameters are a separate Parameters
 * set, built once at construction from the servlet parameter map, which ParametersProxy forwards
 * to. Body, paths, locale and address are read from the servlet request on each call. Headers come
 * from a read-only HeadersImpl, and the session is the one passed in.
 */
package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.torrirex.Session;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.parameter.ParametersProxy;

/**
 * A servlet request. Its parameters are the request's parameters, several values of one name
 * joined as by setStrings.
 */
class RequestImpl extends ParametersProxy implements Request {

    private final HttpServletRequest request;

    private final Session session;

    private final Headers headers;

    RequestImpl(HttpServletRequest request, Session session) {
        // The parameters have to exist before super is called, hence the static helper.
        super(newParameters(request));
        this.request = request;
        this.session = session;
        this.headers = new HeadersImpl(request);
    }

    private static Parameters newParameters(HttpServletRequest request) {
        Parameters parameters = ParameterUtilities.newParameters();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            // All values of a repeated name go in together through setStrings; for example
            // ?a=1&a=2 gives one entry a holding 1 and 2.
            parameters.setStrings(entry.getKey(), entry.getValue());
        }
        return parameters;
    }

    @Override
    public Object getSource() {
        return request;
    }

    @Override
    public int getContentLength() {
        return request.getContentLength();
    }

    @Override
    public String getContentType() {
        return request.getContentType();
    }

    @Override
    public String getContextPath() {
        return request.getContextPath();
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
    public String getQueryString() {
        return request.getQueryString();
    }

    /**
     * The path after the context and servlet paths (the servlet is mapped to "/*").
     */
    @Override
    public String getRequestPath() {
        String path = request.getPathInfo();
        // A request with no path info, such as one to the servlet root itself, gets an empty
        // string rather than null.
        return path != null ? path : "";
    }

    @Override
    public Iterator<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // The servlet API returns null when the request has no cookies, which gives an empty
        // iterator here.
        if (request.getCookies() != null) {
            for (javax.servlet.http.Cookie cookie : request.getCookies()) {
                // Wrapping changes nothing on the response; a cookie has to be passed to
                // Response.addCookie to be sent.
                cookies.add(new CookieImpl(cookie));
            }
        }
        return cookies.iterator();
    }

    @Override
    public Cookie getCookie(String cookieName) {
        for (Iterator<Cookie> cookies = getCookies(); cookies.hasNext();) {
            Cookie cookie = cookies.next();
            // Names are compared exactly, case included. With duplicate names the first one listed
            // wins, and no match gives null.
            if (cookie.getName().equals(cookieName)) {
                return cookie;
            }
        }
        return null;
    }

    @Override
    public Headers getHeaders() {
        return headers;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        // A new dispatcher is made on each call; the container resolves the path only when forward
        // or include runs.
        return new RequestDispatcherImpl(path);
    }

    @Override
    public String getRemoteAddress() {
        return request.getRemoteAddr();
    }

    @Override
    public Locale getLocale() {
        return request.getLocale();
    }

    /**
     * Not supported: the servlet request is read as it comes.
     */
    @Override
    public void bufferRequest() throws IOException {
        throw new UnsupportedOperationException("bufferRequest");
    }
}
