package org.torrirex.utilities.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

public class ConverterUtilities {

	private static Logger LOGGER = LoggerFactory
			.getLogger(ConverterUtilities.class);

	/**
	 * Registered converters by target type.
	 */

	private static final Map<Class<?>, List<Converter>> converters = CollectionUtilities
			.newConcurrentMap();

	static {
		// Every built-in converter is registered when the class is first used.
		register(new StringConverter());
		register(new BooleanConverter());
		register(new NumberConverter(Byte.class));
		register(new NumberConverter(Short.class));
		register(new NumberConverter(Integer.class));
		register(new NumberConverter(Long.class));
		register(new NumberConverter(Float.class));
		register(new NumberConverter(Double.class));
		register(new NumberConverter(BigDecimal.class));
		register(new NumberConverter(BigInteger.class));
		register(new DateConverter());
		register(new SqlDateConverter());
	}

	/**
	 * Register new converter. Converters may be used to convert any value type
	 * to another value kind. No additional methods are called afterwards to
	 * initialize converters, so converter initialization should be fast enough.
	 * 
	 * @param converter
	 *            new converter
	 */
	public static void register(Converter converter) {
		ArgumentUtilities.validateIfNotNull(converter, "converter");

		Class<?> type = converter.getType();
		internalRegister(type, converter);

		// When the type has a primitive counterpart, the same converter is also listed under it.
		// This lets a lookup by the primitive type find it.
		Class<?> primitiveClass = ClassUtilities.baseTypeToPrimitive(type);
		if (primitiveClass != null) {
			internalRegister(primitiveClass, converter);
		}
	}

	/**
	 * Synchronized so that the contains check and the add are not interleaved between
	 * registrations. An equal converter is added only once.
	 */
	private static synchronized void internalRegister(Class<?> type,
			Converter converter) {
		List<Converter> converters = internalLookup(type);
		if (!converters.contains(converter)) {
			converters.add(converter);
		}
		LOGGER.info("Register type converter '%s' for type '%s'", converter
				.getClass().getName(), type.getName());
	}

	/**
	 * Removes all converters registered for the converter's type.
	 * 
	 * @param converter
	 *            converter to deregister
	 */
	public static void deregister(Converter converter) {
		ArgumentUtilities.validateIfNotNull(converter, "converter");

		// Drops the whole list for the type, including other converters for it. Any entry under
		// the primitive type stays.
		converters.remove(converter.getType());
	}

	/**
	 * Converts value to desired type. Conversion cases:
	 * <ul>
	 * <li>source value is <code>null</code> returns <code>null</code>;
	 * <li>source value is <code>instanceof</code> of the target type, value is
	 * returned as this;
	 * </ul>
	 * 
	 * @param value
	 *            value to convert
	 * @param toType
	 *            target class type
	 * @return converted value
	 * @throws ConversionException
	 *             if conversion is failed
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Object value, Class<T> toType) {
		ArgumentUtilities.validateIfNotNull(toType, "toType");

		// no need for conversion
		if (value == null || value.getClass() == toType || toType == Object.class) {
			return (T) value;
		}

		// we don't have to convert
		if (toType.isAssignableFrom(value.getClass())) {
			return (T) value;
		}

		// Converters are tried in registration order. The first result that is not the sentinel
		// wins, even if it is null.
		List<Converter> converters = internalLookup(toType);
		for (Converter converter : converters) {
			Object result = converter.convert(value);
			if (result != AbstractConverter.NO_CONVERSION_POSSIBLE) {
				return (T) result;
			}
		}
		throw new ConversionException(String.format(
				"Cannot convert value '%s' of type '%s' to a '%s'",
				value.toString(), ClassUtilities.toString(value.getClass()),
				ClassUtilities.toString(toType)));
	}

	public static List<Converter> lookup(Class<?> type) {
		// This is a read-only view. It still reflects converters registered later.
		return Collections.unmodifiableList(internalLookup(type));
	}

	@SuppressWarnings("unchecked")
	private static List<Converter> internalLookup(Class<?> type) {
		// must lookup now
		List<Converter> list = converters.get(type);
		// Checked again under the lock so that two threads do not each create a list for the same
		// type.
		if (list == null) {
			synchronized (ConverterUtilities.class) {
				list = converters.get(type);
				if (list == null) {
					list = CollectionUtilities.newConcurrentList();
					// The empty list is stored before the enum converter is registered. register
					// then finds this list instead of creating it again.
					converters.put(type, list);

					// automatically add enums that are not yet registered
					if (ClassUtilities.isSubClassOf(type, Enum.class)) {
						EnumConverter converter = new EnumConverter(
								(Class<Enum>) type);
						register(converter);
					}
				}
			}
		}
		return list;
	}

}
