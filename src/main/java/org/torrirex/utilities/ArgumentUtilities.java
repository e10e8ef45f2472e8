package org.torrirex.utilities;

import java.util.Arrays;
import java.util.List;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Utility class, contains utility methods to validate methods arguments.<br />
 * <br />
 * Low level class just depends on {@link ExceptionUtilities} and
 * {@link ClassUtilities} utility classes.
 */
public final class ArgumentUtilities {

	private static final String PARAMETER_MESSAGE_PREFIX = "Parameter/argument '";

	public static final String PARAMETERS_MESSAGE_PREFIX = "Parameters/arguments '";

	private ArgumentUtilities() {
	}

	/**
	 * Validates that specified argument is not NULL.
	 */
	public static void validateIfNotNull(final Object argument, final String name) {
		ExceptionUtilities.validateIfNotNull(argument, name);
	}

	/**
	 * Throws IllegalArgumentException if any of the specified arguments is
	 * NULL.
	 */
	public static void validateIfNotNull(final Object[] arguments, final String[] names) {
		// The message lists all names, not the one that was null. A null arguments array throws
		// NullPointerException from the loop.
		for (Object argument : arguments) {
			if (argument == null) {
				throw new IllegalArgumentException(PARAMETERS_MESSAGE_PREFIX + Arrays.toString(names)
						+ "' must all be not NULL");
			}
		}
	}

	/**
	 * Throws IllegalArgumentException if all specified arguments are NULL.
	 */
	public static void validateIfAtLeastOneNotNull(final Object[] arguments, final String[] names) {
		// An empty arguments array counts as all null and throws.
		boolean isNotNull = false;
		for (Object argument : arguments) {
			isNotNull |= argument != null;
		}
		if (!isNotNull) {
			throw new IllegalArgumentException(PARAMETERS_MESSAGE_PREFIX + Arrays.toString(names)
					+ "' must have at least one not NULL");
		}
	}

	/**
	 * Throws IllegalArgumentException if all specified arguments are NULL or
	 * more than one of them is not NULL.
	 */
	public static void validateIfMaximumOneNotNull(final Object[] arguments, final String[] names) {
		// Together with the count below, exactly one argument must be non-null. {null,"a"} passes,
		// while {null,null} and {"a","b"} throw.
		validateIfAtLeastOneNotNull(arguments, names);
		int count = 0;
		for (Object argument : arguments) {
			if (argument != null) {
				count++;
			}
		}
		if (count > 1) {
			throw new IllegalArgumentException(PARAMETERS_MESSAGE_PREFIX + Arrays.toString(names)
					+ "' have more than one value present : " + Arrays.toString(arguments));
		}
	}

	/**
	 * Validates that specified index is not out of specified array bonds.
	 */
	public static <T> void validateIfNotOutOfBonds(final T[] argument, final int index, final String name) {
		ExceptionUtilities.validateIfNotOutOfBonds(argument, index, name);
	}

	/**
	 * Validates that specified index is not out of specified list bonds.
	 */
	public static <T> void validateIfNotOutOfBonds(final List<T> argument, final int index, final String name) {
		ExceptionUtilities.validateIfNotOutOfBonds(argument, index, name);
	}

	/**
	 * The check is inclusive: an argument equal to the threshold passes, e.g. (5,5) passes and
	 * (4,5) throws.
	 */
	public static void validateIfGreaterThat(long argument, final long threshold, String name) {
		if (argument < threshold) {
			throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "' with value '" + argument
					+ "' cannot be less that '" + threshold + "'");
		}
	}

	public static void validateIfGreaterThat(double argument, final double threshold, String name) {
		// Double.compare ranks NaN above every value, so a NaN argument passes. It ranks -0.0
		// below 0.0, so -0.0 against threshold 0.0 throws.
		if (Double.compare(argument, threshold) == -1) {
			throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "' with value '" + argument
					+ "' cannot be less that '" + threshold + "'");
		}
	}

	public static void validateIfLessThat(long argument, final long threshold, String name) {
		// The check is inclusive: an argument equal to the threshold passes.
		if (argument > threshold) {
			throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "' with value '" + argument
					+ "' cannot be above that '" + threshold + "'");
		}
	}

	public static void validateIfWithinInterval(long argument, final long minim, final long maxim, String name) {
		// The interval is closed at both ends: (0,0,10) and (10,0,10) pass, while (11,0,10)
		// throws.
		if (argument < minim || argument > maxim) {
			throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "' with value '" + argument
					+ "' is not within interval [" + minim + "," + maxim + "]'");
		}
	}

	/**
	 * Validates that specified argument is not NULL and throws
	 * IllegalArgumentException if it does not match the specified type
	 */
	public static void validateType(final Object argument, final Class expectedType, final String name) {
		validateType(argument, new Class[] { expectedType }, name);
	}

	/**
	 * Validates that specified argument is not NULL and throws
	 * IllegalArgumentException if it is not a subclass of every specified type
	 */
	public static void validateType(final Object argument, final Class<?>[] expectedTypes, final String name) {
		ArgumentUtilities.validateIfNotNull(argument, "argument");
		ArgumentUtilities.validateIfNotNull(expectedTypes, "expectedTypes");
		Class<?> argumentClass = argument.getClass();
		// The argument must match every listed type, not just one. An empty expectedTypes array
		// always passes.
		for (Class<?> expectedType : expectedTypes) {
			if (!ClassUtilities.isSubClassOf(argumentClass, expectedType)) {
				throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "', class '" + argumentClass.getName()
						+ " doesn't match expected types " + Arrays.toString(expectedTypes));
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for specified parameter.
	 */
	public static void illegalArgumentException(final Object argument, final String name) {
		throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + " doesn't have an expected value " + argument);
	}

	/**
	 * Throws IllegalArgumentException for specified parameter.
	 */
	public static void illegalArgumentException(final Object argument, final String name, final String reason) {
		throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX + name + "' doesn't have an expected value " + argument
				+ ", reason : " + reason);
	}

	/**
	 * Throws IllegalArgumentException for unhandled argument.
	 */
	public static Object unhandledEnum(final Enum _enum, final String name) {
		// illegalArgumentException always throws, so this return is never reached. The Object
		// return type lets a caller use this call in return position.
		illegalArgumentException(_enum, name, "unhandled enumeration");
		return null;
	}

}
