package org.torrirex.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * The event service let components to interact through a event dispatching
 * mechanism. In Aurora, events and listeners can define channels where
 * notifications will be routed. Also, event sources can be used to filters
 * listeners who wish to be notified. One basic event notification mechanism
 * sends a notification for any object implementing the {@link EventListener} interface.
 * Event notification in Aurora is strongly typed. To notify of a particular
 * event, the notification must be sent with an object which extends
 * {@link EventObject} class
 *
 * @see EventObject
 * @see EventListener
 */
public abstract class EventService extends AbstractService {
   /**
    * Listeners are reached by three routes. The first is an event class plus a source, the second
    * is an event class alone, and the third is a named channel bound to one event class. An event
    * class must have been created with createEventType or createChannel before listeners register
    * for it or events of it are fired. This identifier is used both by getInstance for the lookup
    * and by getId for the registration. The two must stay the same, or getInstance will not find
    * the running service.
    */
   public final static String ID = "EventService";

   /**
    * The service registered under ID in the running application must be an EventService, or this
    * cast throws ClassCastException.
    */
   public static EventService getInstance() {
      return (EventService) ApplicationContext.getApplication().getService(ID);
   }

	/**
	 * Returns the same constant that getInstance looks up.
	 */
	@Override
	public String getId() {
      return ID;
	}

	/**
	 * Every implementation reports the abstract EventService type here, not its own concrete
	 * class.
	 */
	@Override
   public Class<? extends Service> getServiceClass() {
      return EventService.class;
	}


   /**
    * Creates a new type of events, which are identified the specified event
    * object class. The specification of the listener class allows the service
    * to check at run time that the event is compatible with a given listener.
    * When getting the invocation method for this type of event, the default
    * event notification method name will be used.
    *
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @param listenerClass
    *           A class that implements {@link EventListener} and that can
    *           listen to the given type of event
    * @param methodName
    *           Name of the default notification method
    * @return true if the event type was created, false if it was already
    *         registered
    */
   public abstract boolean createEventType(Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass, String methodName);

   /**
    * Creates a new type of events, which are identified the specified event
    * object class. The specification of the listener class allows the service
    * to check at run time that the event is compatible with a given listener.
    * When getting the invocation methods, the specified event identifying
    * method is used to check in a static map the value associated with that
    * field and return the associated method if exists. An exception will be
    * thrown if an event is fired and it is missing the tested field or a
    * missing value for an event to method invocation descriptor fails
    *
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @param listenerClass
    *           A class that implements {@link EventListener} and that can
    *           listen to the given type of event
    * @param toCheckFieldName
    *           The field name to be used when a sample event is passed for
    *           determining the real notification method
    * @param typeValueMethodPair
    *           A map where to each event strategy (the value in the field
    *           checked by the strategy is the "key" of the event strategy) that
    *           can be notified of a the event is associated a method that
    *           performs this notification
    * @return true if the event type was created, false if it was already
    *         registered
    */
   public abstract boolean createEventType(Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass,
         String toCheckFieldName, Map<String, String> typeValueMethodPair);

   /**
    * Creates a channel for identifying event notifications on a given channel.
    * Channels therefore are a way to filter the notifications
    *
    * @param channel
    *           A string identifying a event notification channel
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @param listenerClass
    *           A class that implements {@link EventListener} and that can
    *           listen to the given type of event
    * @param methodName
    *           Name of the default notification method
    * @return true if the channel was created
    */
   public abstract boolean createChannel(String channel, Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass,
         String methodName);

   /**
    * Returns the listeners registered for the given type of event and the
    * given source
    *
    * @param source
    *           A non-null source of events
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @return a unmodifiable list of listeners compatible with the specified
    *         type of event which are listeners of a particular source
    */
   public abstract List<EventListener> getEventListeners(Object source, Class<? extends EventObject> eventClass);

   /**
    * Registers a listener to a given type of event notification associated with
    * a source
    *
    * @param listener
    *           A non null instance
    * @param source
    *           A non-null source of events
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    */
   public abstract void registerListener(EventListener listener, Object source, Class<? extends EventObject> eventClass);

   /**
    * Registers a listener to the given type of event without the need of
    * specifying a source
    *
    * @param listener
    *           A non null instance
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    */
   public abstract void registerListener(EventListener listener, Class<? extends EventObject> eventClass);

   /**
    * Unregisters a listener from a type of event associated with a source
    *
    * @param listener
    *           A non null instance
    * @param source
    *           A non-null source of events
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @return true if the listener was removed or not
    */
   public abstract boolean unregisterListener(EventListener listener, Object source, Class<? extends EventObject> eventClass);

   /**
    * Unregisters a listener from a type of event ({@link #registerListener(EventListener, Class)})
    *
    * @param listener
    *           A non null instance
    * @param eventClass
    *           A class of a subclass of {@link EventObject}
    * @return true if the listener was removed or not
    */
   public abstract boolean unregisterListener(EventListener listener, Class<? extends EventObject> eventClass);

   /**
    * Registers a listener to a given channel of event notification
    *
    * @param listener
    *           A non null instance
    * @param channel
    *           A non-null channel/string identifier
    */
   public abstract void registerListener(EventListener listener, String channel);

   /**
    * Unregisters a listener from a channel of event notification
    *
    * @param listener
    *           A non null instance
    * @param channel
    *           A non-null channel/string identifier
    * @return true if the listener was removed or not
    */
   public abstract boolean unregisterListener(EventListener listener, String channel);

   /**
    * Fires an event synchronously and returns an object which is supposed to contain the result of the notification
    *
    * @param event
    *           A non-null event
    * @return an object returned by the event handler or null. Any non-null
    *         object, other than {@link EventServiceImpl#NO_RESULT}, returned by
    *         an event handler may be returned
    */
   public abstract Object fireEvent(EventObject event);

   /**
    * Fires an event using the specified event firing mode
    *
    * @param event
    *           A non null event
    * @param fireMode
    *           A non null fire mode
    * @return an object returned by an event handler, if any, or null. This will
    *         always be null in the case of a non-blocking notification
    */
   public abstract Object fireEvent(EventObject event, FireMode fireMode);

   /**
    * Fires an event over a channel using a blocking mode
    *
    * @param event
    *           A non-null event
    * @param channel
    *           A non-null channel/string identifier
    * @return an object returned by an event handler, if any, or null
    */
   public abstract Object fireEvent(EventObject event, String channel);

   /**
    * Fires an event over a channel
    *
    * @param event
    *           A non-null event
    * @param channel
    *           A non-null channel/string identifier
    * @param fireMode
    *           A non null fire mode
    * @return an object returned by an event handler, if any, or null. This will
    *         always be null in the case of a non-blocking notification
    */
   public abstract Object fireEvent(EventObject event, String channel, FireMode fireMode);


}
