/*
 * Application exception for XML failures that keeps both a message and the cause it wraps.
 */
package org.torrirex.utilities.xml;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * XML exception.
 */
public class XMLException extends ApplicationRuntimeException {
	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
