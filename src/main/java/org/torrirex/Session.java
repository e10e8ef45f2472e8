package org.torrirex;

import java.util.Iterator;

/**
 * Session interface.
 */
public interface Session {
    /**
     * Returns the session id.
     * @return The session id.
     */
    String getId();

    /**
     * Returns the session creation time.
     * @return The session creation time.
     */
    long getCreationTime();

    /**
     * Returns the last acccess time.
     * @return The last acccess time.
     */
    long getLastAccessedTime();

    /**
     * Returns teh session attribute.
     * @param id Session attribute id.
     * @return The value.
     */
    Object getAttribute(String id);

    /**
     * Returns the session attribute.
     * @param id Session attribute id.
     * @param defaultValue Default value.
     * @return The value.
     */
    Object getAttribute(String id, Object defaultValue);

    /**
     * Returns the session attribute names.
     * @return The session attribute names.
     */
    Iterator<String> getAttributeNames();

    /**
     * Set the session attribute.
     * @param id Session attribute id.
     * @param value Value.
     */
    void setAttribute(String id, Object value);

    /**
     * Removes the session attribute.
     * @param id Session attribute id.
     */
    void removeAttribute(String id);

    /**
     * Invalidates the session.
     */
    void invalidate();

    /**
     * Determines it the session is new.
     * @return True of the session is new, False otherwise.
     */
    boolean isNew();
}
