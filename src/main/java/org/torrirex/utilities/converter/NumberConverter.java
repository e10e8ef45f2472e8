package org.torrirex.utilities.converter;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converts numbers and text to one number type: Byte, Short, Integer, Long, Float, Double,
 * BigDecimal or BigInteger. A number that does not fit in the target type throws a
 * {@link ConversionException}; a value that is not a number returns the sentinel.
 */
public class NumberConverter extends AbstractConverter {

	private final Class<? extends Number> numberType;

	public NumberConverter(Class<? extends Number> numberType) {
		this.numberType = numberType;
	}

	@Override
	public Class<?> getType() {
		return numberType;
	}

	@Override
	public Object convert(Object value) {
		if (value instanceof Number) {
			return convertNumber((Number) value);
		}

		// Any other value is parsed from its trimmed string form: integer text for the integer
		// types ("12.5" is refused), decimal text for BigDecimal, Java float text ("1e3", "NaN")
		// for Float and Double.
		String text = value.toString().trim();
		try {
			if (numberType == Float.class || numberType == Double.class) {
				return convertNumber(Double.valueOf(text));
			}
			if (numberType == BigDecimal.class) {
				return new BigDecimal(text);
			}
			return convertNumber(new BigInteger(text));
		} catch (NumberFormatException e) {
			return AbstractConverter.NO_CONVERSION_POSSIBLE;
		}
	}

	private Object convertNumber(Number number) {
		if (numberType == Double.class || numberType == Float.class) {
			double result = number.doubleValue();
			double max = numberType == Double.class ? Double.MAX_VALUE : Float.MAX_VALUE;
			// Only a finite source can overflow, such as BigDecimal 1E400 or Double 1E300 for a Float;
			// NaN and the infinities pass through.
			if (!isInfinite(number) && Math.abs(result) > max) {
				throw new ConversionException(result > 0 ? formatToLargeException(number.getClass(), numberType, number)
						: formatToSmallException(number.getClass(), numberType, number));
			}
			if (numberType == Double.class) {
				return result;
			}
			return (float) result;
		}

		// Exact types need an exact value: NaN and the infinities have none.
		if (isNaN(number) || isInfinite(number)) {
			return AbstractConverter.NO_CONVERSION_POSSIBLE;
		}
		BigDecimal decimal = toBigDecimal(number);
		if (numberType == BigDecimal.class) {
			return decimal;
		}
		// A fraction is truncated toward zero, as Number.intValue does: 2.9 gives 2, -2.9 gives -2.
		BigInteger integer = decimal.toBigInteger();
		if (numberType == BigInteger.class) {
			return integer;
		}

		long min;
		long max;
		if (numberType == Byte.class) {
			min = Byte.MIN_VALUE;
			max = Byte.MAX_VALUE;
		} else if (numberType == Short.class) {
			min = Short.MIN_VALUE;
			max = Short.MAX_VALUE;
		} else if (numberType == Integer.class) {
			min = Integer.MIN_VALUE;
			max = Integer.MAX_VALUE;
		} else if (numberType == Long.class) {
			min = Long.MIN_VALUE;
			max = Long.MAX_VALUE;
		} else {
			return AbstractConverter.NO_CONVERSION_POSSIBLE;
		}
		if (integer.compareTo(BigInteger.valueOf(max)) > 0) {
			throw new ConversionException(formatToLargeException(number.getClass(), numberType, number));
		}
		if (integer.compareTo(BigInteger.valueOf(min)) < 0) {
			throw new ConversionException(formatToSmallException(number.getClass(), numberType, number));
		}

		long result = integer.longValue();
		if (numberType == Byte.class) {
			return (byte) result;
		} else if (numberType == Short.class) {
			return (short) result;
		} else if (numberType == Integer.class) {
			return (int) result;
		}
		return result;
	}

	private static boolean isNaN(Number number) {
		return (number instanceof Double || number instanceof Float) && Double.isNaN(number.doubleValue());
	}

	private static boolean isInfinite(Number number) {
		return (number instanceof Double || number instanceof Float) && Double.isInfinite(number.doubleValue());
	}

	/**
	 * The exact decimal value: BigInteger and BigDecimal as they are, a Float or Double through
	 * its shortest text form (0.1f gives 0.1), other numbers through longValue.
	 */
	private static BigDecimal toBigDecimal(Number number) {
		if (number instanceof BigDecimal) {
			return (BigDecimal) number;
		}
		if (number instanceof BigInteger) {
			return new BigDecimal((BigInteger) number);
		}
		if (number instanceof Double || number instanceof Float) {
			return new BigDecimal(number.toString());
		}
		return BigDecimal.valueOf(number.longValue());
	}

}
