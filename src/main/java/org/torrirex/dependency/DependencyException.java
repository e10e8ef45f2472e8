/*
 * Unchecked dependency error, thrown for example when an environment attribute names an unknown
 * type; the four constructors forward their arguments to the parent unchanged.
 */
package org.torrirex.dependency;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Dependency exception.
 */
public class DependencyException extends ApplicationRuntimeException {
    public DependencyException() {
        super();
    }

    public DependencyException(String message) {
        super(message);
    }

    public DependencyException(Throwable cause) {
        super(cause);
    }

    public DependencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
