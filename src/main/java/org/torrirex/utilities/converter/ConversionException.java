/*
 * Unchecked, so callers need no throws clause for conversion failures.
 */
package org.torrirex.utilities.converter;

public class ConversionException extends RuntimeException {

	public ConversionException(String message) {
		super(message);
	}

}
