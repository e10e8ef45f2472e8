/*
 * Converts any value to its toString text and never returns the sentinel.
 */
package org.torrirex.utilities.converter;

public class StringConverter extends AbstractConverter {

	@Override
	public Class<?> getType() {
		return String.class;
	}

	@Override
	public Object convert(Object value) {
		return value.toString();
	}

}
