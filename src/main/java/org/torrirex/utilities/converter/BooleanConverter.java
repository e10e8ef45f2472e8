/*
 * Maps common yes/no words and digits to Boolean values.
 */
package org.torrirex.utilities.converter;

public class BooleanConverter extends AbstractConverter {

	@Override
	public Class<?> getType() {
		return Boolean.class;
	}

	@Override
	public Object convert(Object value) {
		// Lower-casing makes matching case-insensitive; a word outside both sets, such as "maybe",
		// yields the sentinel.
		String valueAsString = value.toString().toLowerCase();
		if ("true".equals(valueAsString) || "on".equals(valueAsString)
				|| "yes".equals(valueAsString) || "y".equals(valueAsString)
				|| "1".equals(valueAsString)) {
			return Boolean.TRUE;
		}
		if ("false".equals(valueAsString) || "off".equals(valueAsString)
				|| "no".equals(valueAsString) || "n".equals(valueAsString)
				|| "0".equals(valueAsString)) {
			return Boolean.FALSE;
		}
		return AbstractConverter.NO_CONVERSION_POSSIBLE;
	}

}
