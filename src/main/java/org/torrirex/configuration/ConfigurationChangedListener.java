package org.torrirex.configuration;

import java.util.EventListener;

/**
 * Configuration changed listener.
 */
public interface ConfigurationChangedListener extends EventListener {
    /**
     * Notifies configuration changed.
     *
     * @param event configuration changed event
     */
    void configurationChanged(ConfigurationChangedEvent event);
}
