/*
 * Exception of the server package that always needs a message. A cause is optional, and both go
 * unchanged to ApplicationRuntimeException.
 */
package org.torrirex.server;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Server exception.
 */
public class ServerException extends ApplicationRuntimeException {
    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
