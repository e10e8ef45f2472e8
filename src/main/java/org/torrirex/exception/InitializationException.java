package org.torrirex.exception;

/**
 * Thrown when the application or one of its parts cannot be initialized.
 */
public class InitializationException extends ApplicationRuntimeException {
    /**
     * Every constructor passes its arguments unchanged to the superclass and keeps no extra state.
     */
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
