package org.torrirex.utilities.reflect;

/**
 * Thrown when a reflective invocation fails.
 */
public class InvocationException extends Exception {
    public InvocationException(Throwable cause) {
        super(cause);
    }
}
