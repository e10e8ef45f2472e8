/*
 * Callback the exception service invokes for critical throwables after logging them.
 */
package org.torrirex.exception;

public interface CriticalExceptionHandler {
    void handleException(Throwable throwable);
}
