package org.torrirex.event;

/**
 * Determines the blocking behavior when firing an event
 * 
 *
 */
public enum FireMode {
   /**
	 * Fires events in a synchronous way. Each event is sent to its listeners in
	 * a sequential way. Events with channels or source filtering will be sent
	 * first the listeners who are channel/source filtered and then all the
	 * other mapped listeners who are not registered with a filter (the channel
	 * or source)
	 */
	BLOCKING_MODE,

	/**
	 * Fires events in an asynchronous way. In this mode, events will be put in
	 * a queue and fired asynchronously. In this mode there is no warranty of
	 * event notification order
	 */
	UNBLOCKING_MODE
}
