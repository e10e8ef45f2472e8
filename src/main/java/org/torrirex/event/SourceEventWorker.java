package org.torrirex.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Event worker whose targets are the listeners registered for one source pair, then the listeners
 * registered for the event class without a source, as in a blocking fire.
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

    @Override
    public Object execute() throws Exception {
        super.execute();
        eventService.fireEvent(eventService.getListenerList(event.getClass()), resolver, event);
        return null;
    }

}
