package org.torrirex.server;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.torrirex.Session;
import org.torrirex.identifier.IdentifierGeneratorUtilities;

/**
 * Session of a server application: the session of the HTTP request bound to the
 * current thread (RequestContext); outside a request, a plain in-memory session
 * shared by the whole application.
 */
public class ServerSessionImpl implements Session {

    /**
     * Attribute values by id. A ConcurrentHashMap, so the session can be shared
     * between threads; it holds no null values, setting null removes the
     * attribute.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    private volatile String id;
    private volatile long creationTime;
    private volatile long lastAccessedTime;
    private volatile boolean newSession;

    /**
     * Creates a new, empty session.
     */
    public ServerSessionImpl() {
        start();
    }

    /**
     * Gives the session a new random id and creation time and marks it as new.
     */
    private void start() {
        id = IdentifierGeneratorUtilities.getUUIDGenerator(4).nextStringId();
        creationTime = System.currentTimeMillis();
        lastAccessedTime = creationTime;
        newSession = true;
    }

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

    /**
     * Records an access to the session attributes: the session stops being new.
     */
    private void access() {
        lastAccessedTime = System.currentTimeMillis();
        newSession = false;
    }

    @Override
    public String getId() {
        HttpSession session = request();
        return session != null ? session.getId() : id;
    }

    @Override
    public long getCreationTime() {
        HttpSession session = request();
        return session != null ? session.getCreationTime() : creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        HttpSession session = request();
        return session != null ? session.getLastAccessedTime() : lastAccessedTime;
    }

    @Override
    public Object getAttribute(String id) {
        return getAttribute(id, null);
    }

    @Override
    public Object getAttribute(String id, Object defaultValue) {
        HttpSession session = request();
        Object value;
        if (session != null) {
            value = session.getAttribute(id);
        } else {
            access();
            value = attributes.get(id);
        }
        return value != null ? value : defaultValue;
    }

    @Override
    public Iterator<String> getAttributeNames() {
        HttpSession session = request();
        if (session != null) {
            return Collections.list(session.getAttributeNames()).iterator();
        }
        access();
        return attributes.keySet().iterator();
    }

    @Override
    public void setAttribute(String id, Object value) {
        HttpSession session = request();
        if (session != null) {
            session.setAttribute(id, value);
            return;
        }
        access();
        if (value == null) {
            attributes.remove(id);
        } else {
            attributes.put(id, value);
        }
    }

    @Override
    public void removeAttribute(String id) {
        HttpSession session = request();
        if (session != null) {
            session.removeAttribute(id);
            return;
        }
        access();
        attributes.remove(id);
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
            return;
        }
        attributes.clear();
        start();
    }

    /**
     * Returns true until the session attributes are first used.
     */
    @Override
    public boolean isNew() {
        HttpSession session = request();
        return session != null ? session.isNew() : newSession;
    }
}
