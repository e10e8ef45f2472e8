/*
 * Unchecked subtype of the dependency exception, so any handler for that type also catches this
 * one; the four constructors forward their arguments unchanged.
 */
package org.torrirex.dependency;

/**
 * Dependency not found exception.
 */
public class DependencyNotFoundException extends DependencyException {
    public DependencyNotFoundException() {
        super();
    }

    public DependencyNotFoundException(String message) {
        super(message);
    }

    public DependencyNotFoundException(Throwable cause) {
        super(cause);
    }

    public DependencyNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
