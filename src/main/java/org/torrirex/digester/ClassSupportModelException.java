/*
 * Unchecked exception for the digester package; its four constructors only forward message and
 * cause to RuntimeException.
 */
package org.torrirex.digester;

public class ClassSupportModelException extends RuntimeException {

	public ClassSupportModelException() {
	}

	public ClassSupportModelException(String message) {
		super(message);
	}

	public ClassSupportModelException(Throwable cause) {
		super(cause);
	}

	public ClassSupportModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
