/*
 * Root of the application's unchecked exceptions; each constructor passes its arguments to
 * RuntimeException unchanged.
 */
package org.torrirex.exception;

/**
 * Base of the application unchecked exceptions.
 */
public class ApplicationRuntimeException extends RuntimeException {
    /**
     * Message and cause both stay null.
     */
    public ApplicationRuntimeException() {
        super();
    }

    public ApplicationRuntimeException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public ApplicationRuntimeException(Throwable cause) {
        super(cause);
    }

    public ApplicationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
