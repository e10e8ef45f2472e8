/*
 * Specialization of ApplicationRuntimeException for a class loader that cannot be found. Each
 * constructor forwards its message and cause, if given, to the superclass.
 */
package org.torrirex.exception;

public class ClassLoaderNotFoundException extends ApplicationRuntimeException {

    public ClassLoaderNotFoundException() {
    }

    public ClassLoaderNotFoundException(String message) {
        super(message);
    }

    public ClassLoaderNotFoundException(Throwable cause) {
        super(cause);
    }

    public ClassLoaderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
