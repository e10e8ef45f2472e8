/*
 * Error subclass outside the Exception hierarchy, so catch (Exception) blocks let it pass. Its
 * four constructors delegate to Error.
 */
package org.torrirex.exception;

public class ApplicationInternalError extends Error {
    public ApplicationInternalError() {
    }

    public ApplicationInternalError(String message) {
        super(message);
    }

    public ApplicationInternalError(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationInternalError(Throwable cause) {
        super(cause);
    }
}
