package org.torrirex;

import java.util.EventListener;

/**
 * Application even listener interface for handling application event.
 */
public interface ApplicationEventListener extends EventListener {
    /**
     * Handle an application event.
     * @param event Application event
     */
    void handleEvent(ApplicationEvent event);
}
