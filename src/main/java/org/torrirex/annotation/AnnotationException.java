/*
 * Unchecked application exception for annotation errors; its one constructor takes both a message
 * and a cause.
 */
package org.torrirex.annotation;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Annotation exception.
 */
public class AnnotationException extends ApplicationRuntimeException {
    public AnnotationException(String message, Throwable cause) {
        super(message, cause);
    }
}
