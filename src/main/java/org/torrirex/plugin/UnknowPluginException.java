/*
 * PluginException subtype whose four constructors pass the message and/or cause straight to the
 * superclass unchanged.
 */
package org.torrirex.plugin;

public class UnknowPluginException extends PluginException {

	public UnknowPluginException() {
		super();
	}

	public UnknowPluginException(String message) {
		super(message);
	}

	public UnknowPluginException(Throwable cause) {
		super(cause);
	}

	public UnknowPluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
