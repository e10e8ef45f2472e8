package org.torrirex.exception;

/**
 * Listener for exceptions events.
 */
public interface ExceptionEventListener {
    /**
     * What to do when an event occurs.
     *
     * @param event exception event
     */
    void onEvent(ExceptionEvent event);
}
