/*
 * Unchecked digester exception, so callers need not declare it; each constructor forwards message
 * and cause unchanged.
 */
package org.torrirex.digester;

public class DigesterException extends RuntimeException {

	public DigesterException() {
	}

	public DigesterException(String message) {
		super(message);
	}

	public DigesterException(Throwable cause) {
		super(cause);
	}

	public DigesterException(String message, Throwable cause) {
		super(message, cause);
	}
}
