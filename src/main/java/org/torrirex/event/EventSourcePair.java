/*
 * Map key pairing an event class with a source, compared by identity of both.
 */
package org.torrirex.event;

import java.util.EventObject;

/**
 * Holds an association between a given event type and an event source
 * 
 */
class EventSourcePair {
	
	private Class<? extends EventObject> eventClass;
	private Object source;
	
   public EventSourcePair(Class<? extends EventObject> eventClass, Object source) {
		this.eventClass = eventClass;
		this.source = source;
	}
	
	@Override
	public int hashCode() {
		// Both fields must be non-null or this throws NullPointerException.
		return eventClass.hashCode() + source.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EventSourcePair) {
			EventSourcePair anotherPair = (EventSourcePair)obj;
			// Identity, not equals, is used, so two distinct sources that are equal still map to
			// separate listener lists.
			return anotherPair.source == this.source && anotherPair.eventClass == eventClass; 
		}
		return false;
	}
	
   
	
}
