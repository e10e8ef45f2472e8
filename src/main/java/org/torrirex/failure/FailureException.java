/*
 * Unchecked application exception for simulated failures, built only from a message and the cause
 * it wraps.
 */
package org.torrirex.failure;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Simulated failure exception.
 */
public class FailureException extends ApplicationRuntimeException {
    public FailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
