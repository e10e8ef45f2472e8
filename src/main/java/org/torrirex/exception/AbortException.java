/*
 * Unchecked exception for abandoning an operation, which the exception service swallows.
 */
package org.torrirex.exception;

public class AbortException extends RuntimeException {

    public AbortException() {
    }

    public AbortException(String message) {
        super(message);
    }
}
