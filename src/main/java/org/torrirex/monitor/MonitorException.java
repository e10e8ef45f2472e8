/*
 * Signals monitor errors with a message only, which the constructor hands unchanged to its
 * superclass.
 */
package org.torrirex.monitor;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Monitor exception.
 */
public class MonitorException extends ApplicationRuntimeException {
    public MonitorException(String message) {
        super(message);
    }
}
