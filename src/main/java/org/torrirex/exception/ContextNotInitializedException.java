package org.torrirex.exception;

/**
 * Thrown when a context is read before it was bound to the current thread.
 */
public class ContextNotInitializedException extends ApplicationRuntimeException {
    public ContextNotInitializedException(String message) {
        super(message);
    }
}
