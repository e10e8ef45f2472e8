package org.torrirex.exception;

/**
 * Thrown when no service is registered under the requested id or class.
 */
public class ServiceNotFoundException extends ApplicationRuntimeException {
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
