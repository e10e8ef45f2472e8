package org.torrirex.server;

import java.util.Collections;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.torrirex.client.ClientSessionImpl;

/**
 * Session of a server application: the session of the HTTP request bound to the
 * current thread (RequestContext); outside a request, the plain in-memory session
 * shared by the whole application.
 */
public class ServerSessionImpl extends ClientSessionImpl {

    /**
     * The HTTP session of the request bound to the current thread, created on
     * first use; null outside a request.
     */
    private static HttpSession request() {
        if (!RequestContext.isAvailable()) {
            return null;
        }
        return ((HttpServletRequest) RequestContext.getContext().getRequest().getSource()).getSession();
    }

    @Override
    public String getId() {
        HttpSession session = request();
        return session != null ? session.getId() : super.getId();
    }

    @Override
    public long getCreationTime() {
        HttpSession session = request();
        return session != null ? session.getCreationTime() : super.getCreationTime();
    }

    @Override
    public long getLastAccessedTime() {
        HttpSession session = request();
        return session != null ? session.getLastAccessedTime() : super.getLastAccessedTime();
    }

    @Override
    public Object getAttribute(String id, Object defaultValue) {
        HttpSession session = request();
        if (session == null) {
            return super.getAttribute(id, defaultValue);
        }
        Object value = session.getAttribute(id);
        return value != null ? value : defaultValue;
    }

    @Override
    public Iterator<String> getAttributeNames() {
        HttpSession session = request();
        return session != null ? Collections.list(session.getAttributeNames()).iterator() : super.getAttributeNames();
    }

    @Override
    public void setAttribute(String id, Object value) {
        HttpSession session = request();
        if (session != null) {
            session.setAttribute(id, value);
        } else {
            super.setAttribute(id, value);
        }
    }

    @Override
    public void removeAttribute(String id) {
        HttpSession session = request();
        if (session != null) {
            session.removeAttribute(id);
        } else {
            super.removeAttribute(id);
        }
    }

    /**
     * Invalidates the request's HTTP session; outside a request, drops every
     * attribute and starts the session again under a new id.
     */
    @Override
    public void invalidate() {
        HttpSession session = request();
        if (session != null) {
            session.invalidate();
        } else {
            super.invalidate();
        }
    }

    @Override
    public boolean isNew() {
        HttpSession session = request();
        return session != null ? session.isNew() : super.isNew();
    }
}
