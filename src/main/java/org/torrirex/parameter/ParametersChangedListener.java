package org.torrirex.parameter;

import java.util.EventListener;

/**
 * Generic listener for parameter events.
 */
public interface ParametersChangedListener extends EventListener {

    /**
     * Event listener hook that enables modules to listen for changes in a
     * Parameters instance.
     * 
     * @param event
     *            the event signaling what actually happened in the Parameters
     *            instance
     */
    public void parametersChanged(ParametersChangedEvent event);

}
