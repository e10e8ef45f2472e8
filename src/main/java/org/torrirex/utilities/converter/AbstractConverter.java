/*
 * Base for converters, holding the shared no-conversion sentinel and building message text that
 * names the source type, the value and the target type.
 */
package org.torrirex.utilities.converter;

import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Base class for <code>Converter</code> implementations. Includes utility
 * error message formatting.
 * 
 */
public abstract class AbstractConverter implements Converter {

	/**
	 * Compared by identity, so a converter can still return null as a real result and have it told
	 * apart from a refusal.
	 */
	public static final Object NO_CONVERSION_POSSIBLE = new Object();

	protected String formatToLargeException(Class<?> sourceType,
			Class<?> targetType, Object value) {
		return String.format(
				"'%s' '%s' value is too large for '%s'",
				ClassUtilities.toString(sourceType), value.toString(),
				ClassUtilities.toString(targetType));
	}

	protected String formatToSmallException(Class<?> sourceType,
			Class<?> targetType, Object value) {
		return String.format(
				"'%s' '%s' value is too small for '%s'",
				ClassUtilities.toString(sourceType), value.toString(),
				ClassUtilities.toString(targetType));
	}

	/**
	 * Names the concrete converter class and its getType, so the message shows which converter
	 * refused the value.
	 */
	protected String formatCannotConvertException(Object value) {
		return String.format(
				"'%s' cannot convert value '%s' of type '%s' to a '%s'",
				getClass().getName(), value.toString(),
				ClassUtilities.toString(value.getClass()),
				ClassUtilities.toString(getType()));
	}

}
