/*
 * Unchecked failure of event handling, built from a message, a cause, or both.
 */
package org.torrirex.event;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Event exception.
 */
public class EventException extends ApplicationRuntimeException {
    public EventException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null for a null cause.
     */
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
