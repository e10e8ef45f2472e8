package org.torrirex.server;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torrirex.Session;
import org.torrirex.identifier.IdentifierGeneratorUtilities;

/**
 * Session of a server application. For now a plain in-memory session shared by
 * the whole application, not the session of the current HTTP request.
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
     * Records an access to the session attributes: the session stops being new.
     */
    private void access() {
        lastAccessedTime = System.currentTimeMillis();
        newSession = false;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    @Override
    public Object getAttribute(String id) {
        return getAttribute(id, null);
    }

    @Override
    public Object getAttribute(String id, Object defaultValue) {
        access();
        Object value = attributes.get(id);
        return value != null ? value : defaultValue;
    }

    @Override
    public Iterator<String> getAttributeNames() {
        access();
        return attributes.keySet().iterator();
    }

    @Override
    public void setAttribute(String id, Object value) {
        access();
        if (value == null) {
            attributes.remove(id);
        } else {
            attributes.put(id, value);
        }
    }

    @Override
    public void removeAttribute(String id) {
        access();
        attributes.remove(id);
    }

    /**
     * Drops every attribute and starts the session again under a new id.
     */
    @Override
    public void invalidate() {
        attributes.clear();
        start();
    }

    /**
     * Returns true until the session attributes are first used.
     */
    @Override
    public boolean isNew() {
        return newSession;
    }
}
