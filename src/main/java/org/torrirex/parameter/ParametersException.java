/*
 * Signals parameter errors with a message only, which the constructor passes unchanged to its
 * application exception superclass.
 */
package org.torrirex.parameter;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Parameters exception.
 */
public class ParametersException extends ApplicationRuntimeException {
    public ParametersException(String message) {
        super(message);
    }
}
