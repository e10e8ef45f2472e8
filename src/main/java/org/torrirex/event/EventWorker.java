package org.torrirex.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.worker.Worker;

/**
 * Notify a set of (listener, method) pairs of a particular event using a
 * worker thread
 * 
 *
 * @param <Object>
 *           Event object type
 */
abstract class EventWorker<Object> implements Worker  {

   protected final EventServiceImpl eventService;
   protected final MethodResolver resolver;
   protected final EventObject event;

   protected EventWorker(EventServiceImpl eventService, MethodResolver resolver, EventObject event) {
		super();
		this.eventService = eventService;
		this.resolver = resolver;
		this.event = event;
	}
	
	@Override
	public String getName() {
      // The worker name is built from the resolver's event class, not from the fired event's own
      // class.
      return "Event:" + ClassUtilities.shortClassName(resolver.eventClass);
	}
	
	@Override
   public Object execute() throws Exception {
      // This runs on a worker thread, using the same loop as a blocking fire. The result is
      // discarded and null is returned, and a listener failure surfaces as EventException from
      // this method.
      eventService.fireEvent(getTargetList(), resolver, event);
		
		return null;
	}

   protected abstract List<EventListener> getTargetList();

}
