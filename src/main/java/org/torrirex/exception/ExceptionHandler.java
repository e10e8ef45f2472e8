package org.torrirex.exception;

/**
 * Returning true ends the search, so handlers registered later for the same exception are not
 * called.
 */
public interface ExceptionHandler {
    /**
     * Handle uncaught exception.
     *
     * @param thread    thread where exception occurred
     * @param throwable exception
     * @return true if exception was handled
     */
    boolean handleUncaughtException(Thread thread, Throwable throwable);

    /**
     * Handle exception.
     *
     * @param throwable exception
     * @return true if exception was handled
     */
    boolean handleException(Throwable throwable);
}
