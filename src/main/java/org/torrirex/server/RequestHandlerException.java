/*
 * Exception of the server package. Like the other exceptions here, each of its four constructors
 * hands the message, the cause, both or neither unchanged to ApplicationRuntimeException.
 */
package org.torrirex.server;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Request handler exception.
 */
public class RequestHandlerException extends ApplicationRuntimeException {
    public RequestHandlerException() {
        super();
    }

    public RequestHandlerException(String message) {
        super(message);
    }

    public RequestHandlerException(Throwable cause) {
        super(cause);
    }

    public RequestHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
