/*
 * Dispatches events to listeners by reflection, keyed three ways: by event class plus source, by
 * event class alone, and by channel name. An event type must be created first, which stores one
 * MethodResolver per event class; a channel also maps its name to that class. Registration looks
 * the resolver up, so it fails for types not yet created. Blocking fires resolve one method per
 * event and invoke it on each listener in list order, returning the last meaningful result;
 * non-blocking fires hand a worker to WorkerService and return null.
 */
package org.torrirex.event;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.worker.WorkerService;

/**
 * Implements the event service notification using an basic dispatching
 * mechanism
 *
 */
public class EventServiceImpl extends EventService {
   private static Logger LOGGER = LoggerFactory.getLogger(EventServiceImpl.class);

   /**
    * Constant used to return to the event loop that there is nothing to return
    */
   public static final Object NO_RESULT = new Object();

   /**
    * Channel name to its listeners; filled only by registerListener(listener, channel).
    */
   private final Map<String, List<EventListener>> channelListenerMap = CollectionUtilities.newConcurrentMap();
   /**
    * Listeners registered for an event class without a source.
    */
   private final Map<Class<? extends EventObject>, List<EventListener>> eventListenerMapNoSource = CollectionUtilities.newConcurrentMap();
   /**
    * Listeners registered for an exact event class and source; keys compare as EventSourcePair
    * defines.
    */
   private final Map<EventSourcePair, List<EventListener>> eventListenerMap = CollectionUtilities.newConcurrentMap();
   /**
    * Channel name to the event class given at createChannel; read when registering on or firing a
    * channel.
    */
   private final Map<String, Class<? extends EventObject>> channelEventMap = CollectionUtilities.newConcurrentMap();
   /**
    * One resolver per event class; createEventType and createChannel both write here, so one event
    * class backs at most one of them.
    */
   private final Map<Class<? extends EventObject>, MethodResolver> eventResolverMap = CollectionUtilities.newConcurrentMap();

	@Override
   public boolean createEventType(Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass, String methodName) {
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");
      ArgumentUtilities.validateIfNotNull(listenerClass, "listenerClass");
      ArgumentUtilities.validateIfNotNull(methodName, "methodName");

      MethodResolver resolver = new MethodResolver(eventClass, listenerClass, methodName);

      // The first registration for an event class wins; a later call is logged and returns false,
      // leaving the original resolver in place.
      if (eventResolverMap.containsKey(eventClass)) {
         LOGGER.warn((("An event type for " + eventClass) + " is already registered."));

         return false;
      }

      eventResolverMap.put(eventClass, resolver);

      return true;
	}

	@Override
   public boolean createEventType(Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass, String typeMethod,
         Map<String, String> typeValueMethodPair) {
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");
      ArgumentUtilities.validateIfNotNull(listenerClass, "listenerClass");
      ArgumentUtilities.validateIfNotNull(typeMethod, "typeMethod");

      MethodResolver resolver = new MethodResolver(eventClass, listenerClass, typeMethod, typeValueMethodPair);

      // Same first-wins rule as the other overload; only the way the resolver is built differs.
      if (eventResolverMap.containsKey(eventClass)) {
         LOGGER.warn((("An event type for " + eventClass) + " is already registered."));

         return false;
      }

      eventResolverMap.put(eventClass, resolver);

      return true;
	}

	@Override
   public boolean createChannel(String channel, Class<? extends EventObject> eventClass, Class<? extends EventListener> listenerClass,
         String methodName) {
      ArgumentUtilities.validateIfNotNull(channel, "channel");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      MethodResolver resolver = new MethodResolver(eventClass, listenerClass, methodName);

      // If the event class already has a type or channel, false is returned and the channel name
      // stays unmapped, so registering or firing on it later throws "Channel not created".
      if (eventResolverMap.containsKey(eventClass)) {
         LOGGER.warn((("An event channel for " + eventClass) + " is already registered."));

         return false;
      }

      eventResolverMap.put(eventClass, resolver);
      // Written after the resolver, so a mapped channel name always points to a class that has
      // one.
      channelEventMap.put(channel, eventClass);

      return true;
	}

	@Override
   public List<EventListener> getEventListeners(Object source, Class<? extends EventObject> eventClass) {
      ArgumentUtilities.validateIfNotNull(source, "source");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      EventSourcePair sourcePair = new EventSourcePair(eventClass, source);

      // The returned unmodifiable list is a view of the stored list, so later registrations and
      // removals show through it.
      synchronized (eventListenerMap) {
         List<EventListener> listeners = this.eventListenerMap.get(sourcePair);

         if (listeners == null) {
         	// No registration for this exact class and source yields an empty list instead of
         	// null.
         	return Collections.emptyList();
         }
         else {
         	return Collections.unmodifiableList(listeners);
         }
      }
	}

	@Override
   public void registerListener(EventListener listener, Object source, Class<? extends EventObject> eventClass) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(source, "source");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      // Throws EventException if the event type was never created, so types must be created before
      // listeners register.
      MethodResolver resolver = getMethodResolver(eventClass);

      // The listener is passed with the listener class stored for the type to
      // ClassUtilities.checkIfSubClassOf before it is stored.
      ClassUtilities.checkIfSubClassOf(listener, resolver.listenerClass);

      EventSourcePair sourcePair = new EventSourcePair(eventClass, source);

      // The get-then-put runs under the map's lock so two first registrations for the same pair
      // cannot each create a list and lose one.
      synchronized (this.eventListenerMap) {
         List<EventListener> listeners = this.eventListenerMap.get(sourcePair);

         if (listeners == null) {
            listeners = CollectionUtilities.newConcurrentList();
            this.eventListenerMap.put(sourcePair, listeners);
         }

         // Duplicates are not filtered: registering the same listener twice makes it receive each
         // event twice, and one unregister removes a single occurrence.
         listeners.add(listener);
      }
	}

	@Override
   public void registerListener(EventListener listener, Class<? extends EventObject> eventClass) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      MethodResolver resolver = getMethodResolver(eventClass);

      ClassUtilities.checkIfSubClassOf(listener, resolver.listenerClass);

      // Same create-once locking as the source map, keyed by event class alone.
      synchronized (this.eventListenerMapNoSource) {
         List<EventListener> listeners = this.eventListenerMapNoSource.get(eventClass);

         if (listeners == null) {
            listeners = CollectionUtilities.newConcurrentList();
            this.eventListenerMapNoSource.put(eventClass, listeners);
         }

         listeners.add(listener);
      }
	}

	@Override
   public boolean unregisterListener(EventListener listener, Object source, Class<? extends EventObject> eventClass) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(source, "source");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      MethodResolver resolver = this.eventResolverMap.get(eventClass);

      // An event class that was never created reports false without touching the listener map.
      if (resolver == null) {
         return false;
      }

      EventSourcePair sourcePair = new EventSourcePair(eventClass, source);

      synchronized (eventListenerMap) {
			List<EventListener> listeners = eventListenerMap.get(sourcePair);

         if (listeners != null) {
				// Removal leaves an empty list in the map rather than deleting the key.
				return listeners.remove(listener);
         }
			else {
				return false;
			}
      }
	}

	@Override
   public boolean unregisterListener(EventListener listener, Class<? extends EventObject> eventClass) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(eventClass, "eventClass");

      MethodResolver resolver = eventResolverMap.get(eventClass);

      if (resolver == null) {
         return false;
      }

      synchronized (eventListenerMapNoSource) {
			List<EventListener> listeners = eventListenerMapNoSource.get(eventClass);

         if (listeners != null) {
				return listeners.remove(listener);
         }
			else {
				return false;
			}
      }
	}

	@Override
   public void registerListener(EventListener listener, String channel) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(channel, "channel");

      Class<? extends EventObject> eventClass = channelEventMap.get(channel);

      // The channel must have been created; an unknown name throws EventException here.
      eventClass = checkChannel(eventClass, channel);

      MethodResolver resolver = getMethodResolver(eventClass);

      ClassUtilities.checkIfSubClassOf(listener, resolver.listenerClass);

      synchronized (channelListenerMap) {
         List<EventListener> listeners = channelListenerMap.get(channel);

         if (listeners == null) {
				// A copy-on-write list lets fireEvent iterate without the lock while listeners are
				// added or removed; each iteration sees a snapshot.
				listeners = new CopyOnWriteArrayList<EventListener>();
            this.channelListenerMap.put(channel, listeners);
			}

         listeners.add(listener);
		}
	}

	@Override
   public boolean unregisterListener(EventListener listener, String channel) {
      ArgumentUtilities.validateIfNotNull(listener, "listener");
      ArgumentUtilities.validateIfNotNull(channel, "channel");

      // An unknown channel is not checked against channelEventMap here and simply yields false.
      synchronized (channelListenerMap) {
			List<EventListener> listeners = channelListenerMap.get(channel);
			
         if (listeners != null) {
				return listeners.remove(listener);
         }
			else {
				return false;
			}
      }
	}

	@Override
   public Object fireEvent(EventObject event) {
		// Defaults to BLOCKING_MODE, so the call returns only after every listener ran.
		return fireEvent(event, FireMode.BLOCKING_MODE);
	}
	
	@Override
   public Object fireEvent(EventObject event, FireMode fireMode) {
      ArgumentUtilities.validateIfNotNull(event, "event");
      ArgumentUtilities.validateIfNotNull(fireMode, "fireMode");

      // The resolver and key use the event's runtime class, so a subclass of a created event type
      // needs its own type or getMethodResolver throws.
      MethodResolver resolver = getMethodResolver(event.getClass());
      EventSourcePair sourcePair = new EventSourcePair(event.getClass(), event.getSource());

      if (fireMode == FireMode.BLOCKING_MODE) {
         // Source-bound listeners are notified first, then class-only listeners; a non-null result
         // from the second group replaces the first. Example: source listeners give "a" and class
         // listeners give null, so "a" is returned; had class listeners given "b", "b" would win.
         Object result = fireEvent(getListenerList(sourcePair), resolver, event);
         Object result2 = fireEvent(getListenerList(event.getClass()), resolver, event);

         if (result2 != null) {
            return result2;
         }

         return result;
      }
      else {
         // The work is queued on WorkerService and null is returned at once; listener exceptions
         // are then thrown inside the worker's execute rather than to this caller.
         WorkerService.getInstance( ).execute(new SourceEventWorker(this, resolver, event, sourcePair));
      }

		return null;
	}

	@Override
   public Object fireEvent(EventObject event, String channel) {
		return fireEvent(event, channel, FireMode.BLOCKING_MODE);
	}
	
	@Override
   public Object fireEvent(EventObject event, String channel, FireMode fireMode) {
      ArgumentUtilities.validateIfNotNull(event, "event");
      ArgumentUtilities.validateIfNotNull(channel, "channel");
      ArgumentUtilities.validateIfNotNull(fireMode, "fireMode");

      Class<? extends EventObject> eventClass = channelEventMap.get(channel);
      eventClass = checkChannel(eventClass, channel);

      MethodResolver resolver = getMethodResolver(eventClass);

      if (fireMode == FireMode.BLOCKING_MODE) {
         // Only channel listeners are notified; source and class registrations for the same event
         // class are not.
         return fireEvent(this.getListenerList(channel), resolver, event);
      }
      else {
         WorkerService.getInstance( ).execute(new ChannelEventWorker(this, resolver, event, channel));
      }

		return null;
	}

	/**
	 * Empties all five maps, so event types and channels must be created again before any
	 * registration or fire.
	 */
	protected final void clear( ) {
		channelListenerMap.clear();
		eventListenerMapNoSource.clear();
		eventListenerMap.clear();
		channelEventMap.clear();
		eventResolverMap.clear();
	}

   /**
    * Any exception from invoking a listener, including InvocationTargetException wrapping the
    * listener's own exception, becomes EventException and stops the remaining listeners.
    */
   protected final Object fireEvent(List<EventListener> listeners, MethodResolver resolver, EventObject event) {
		// The last non-null result other than NO_RESULT is returned
		Object result = null;

		// A null or empty list returns null without resolving a method.
		if (listeners != null && listeners.size() > 0) {
			Object[] arg = new Object[] { event };
			// The method is resolved once per call from the event and reused for every listener.
			Method target = resolver.resolveMethod(event);

			for (EventListener listener : listeners) {
				try {
					Object tempResult = target.invoke(listener, arg);

					// NO_RESULT is compared by identity. Example: listeners returning "x",
					// NO_RESULT, null leave "x"; returning "x" then "y" leaves "y".
					if (tempResult != null && tempResult != NO_RESULT) {
						result = tempResult;
					}
				}
				catch (Exception throwable) {
					throw new EventException(throwable);
				}
			}
		}
		
		return result;
	}

	/**
	 * These lookups read without the registration locks and return null for keys never registered.
	 */
	protected List<EventListener> getListenerList(String channel) {
		return channelListenerMap.get(channel);
	}
	
	protected List<EventListener> getListenerList(EventSourcePair pair) {
		return eventListenerMap.get(pair);
	}
	
	protected List<EventListener> getListenerList(Class<? extends EventObject> eventClass) {
		return eventListenerMapNoSource.get(eventClass);
	}

   private MethodResolver getMethodResolver(Class<? extends EventObject> eventClass) {
      MethodResolver methodResolver = this.eventResolverMap.get(eventClass);

		// Reached when no createEventType or createChannel stored a resolver for this exact class.
		if (methodResolver == null) {
         throw new EventException(String.format("Event class '%s' information not created.", eventClass.getName()));
		}

		return methodResolver;
	}

   private Class<? extends EventObject> checkChannel(Class<? extends EventObject> eventClass, String channel) {
		// Turns an unmapped channel into an EventException naming it; otherwise the class is
		// returned unchanged.
		if (eventClass == null) {
			throw new EventException(String.format("Channel '%s' not created.", channel));
		}
		
		return eventClass;
	}

}
