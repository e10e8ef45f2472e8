/*
 * Application exception for worker failures, built from a message alone with no cause attached.
 */
package org.torrirex.worker;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Worker exception.
 */
public class WorkerException extends ApplicationRuntimeException {
    public WorkerException(String message) {
        super(message);
    }
}
