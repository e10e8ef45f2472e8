/*
 * Notifies a channel's listeners from a worker; the list is fetched only when the worker executes,
 * so it reflects registrations made after the event was fired.
 */
package org.torrirex.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

class ChannelEventWorker extends EventWorker {

   private String channel;

   public ChannelEventWorker(EventServiceImpl eventService, MethodResolver resolver, EventObject event, String channel) {
		super(eventService, resolver, event);
		
      this.channel = channel;
	}

	@Override
   protected List<EventListener> getTargetList() {
      return this.eventService.getListenerList(this.channel);
	}

}
