package org.torrirex.server;

/**
 * Throw if client URI does not have his handler
 */
public class RequestHandlerNotFoundException extends RequestHandlerException {
    /**
     * Constructs request handler not found exception
     */
    public RequestHandlerNotFoundException() {
        // no-op
    }

    /**
     * Constructs request handler not found exception
     *
     * @param message exception message
     */
    public RequestHandlerNotFoundException(String message) {
        // Carries the unmatched request path or the unknown id after a fixed prefix, as thrown by
        // getRequestHandlerByRequest when there is no root handler and by getRequestHandlerById.
        super(message);
    }

    /**
     * Constructs request handler not found exception
     *
     * @param cause exception cause
     */
    public RequestHandlerNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs request handler not found exception
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public RequestHandlerNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
