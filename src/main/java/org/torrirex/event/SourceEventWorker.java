package org.torrirex.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Event worker whose targets are the listeners registered for one source pair.
 */
class SourceEventWorker extends EventWorker {

    private EventSourcePair sourcePair;

    public SourceEventWorker(EventServiceImpl eventService, MethodResolver resolver, EventObject event,
            EventSourcePair sourcePair) {
        super(eventService, resolver, event);
        this.sourcePair = sourcePair;
    }

    /**
     * The list is fetched on every call rather than cached at construction.
     */
    protected List<EventListener> getTargetList() {
        return eventService.getListenerList(this.sourcePair);
    }

}
