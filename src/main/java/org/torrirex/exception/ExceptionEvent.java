package org.torrirex.exception;

/**
 * Exception event definition.
 */
public class ExceptionEvent {

	/**
	 * Type of event.
	 */
	public enum Type {
		/**
		 * EXCEPTION and CLEAR carry the affected details; CLEAR_ALL carries null.
		 */
		EXCEPTION, CLEAR, CLEAR_ALL, DISPLAY
	}

	/** Type of event. */
	private Type type;

	/** Details related to event if available. */
	private ExceptionDetails info;

	/**
	 * Constructor.
	 *
	 * @param type Type of exception event
	 * @param info details of exception that triggered the event
	 */
	public ExceptionEvent(Type type, ExceptionDetails info) {
		this.type = type;
		this.info = info;
	}

	/**
	 * @return type of exception event
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the info related to event
	 */
	public ExceptionDetails getInfo() {
		return info;
	}

}
