/*
 * Converts strings and numbers to constants of one enum type, using two maps filled once in the
 * constructor: constant name to constant and ordinal to constant. Values of other types, unknown
 * names and ordinals with no constant give the sentinel.
 */
package org.torrirex.utilities.converter;

import java.util.Locale;
import java.util.Map;

import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;

@SuppressWarnings("unchecked")
public class EnumConverter extends AbstractConverter {

	private Class<? extends Enum> enumType;
	private Map<String, Enum> stringToEnums = CollectionUtilities.newMap();
	private Map<Integer, Enum> intToEnums = CollectionUtilities.newMap();

	public EnumConverter(Class<? extends Enum> enumType) {
		this.enumType = enumType;
		// Each constant is stored under its name and its ordinal, so lookups later cost one map
		// access.
		for (Enum _enum : enumType.getEnumConstants()) {
			stringToEnums.put(_enum.name(), _enum);
			intToEnums.put(_enum.ordinal(), _enum);
		}
	}

	@Override
	public Class<?> getType() {
		return enumType;
	}

	@Override
	public Object convert(Object value) {

		if (value instanceof String) {
			String valueAsString = (String) value;
			if (StringUtilities.isEmpty(valueAsString)) {
				// An empty string gives null, not the sentinel.
				return null;
			}
			// The exact name is tried first, then the upper-cased input, so "red" finds RED.
			Enum _enum = stringToEnums.get(valueAsString);
			if (_enum == null) {
				_enum = stringToEnums.get(valueAsString.toUpperCase(Locale.ROOT));
			}
			if (_enum != null) {
				return _enum;
			}
		} else if (value instanceof Number) {
			// Any number goes through the Integer converter first; for example 2L becomes 2 and
			// finds the constant with ordinal 2.
			Integer valueAsInt = ConverterUtilities.convert(value,
					Integer.class);
			Enum _enum = intToEnums.get(valueAsInt);
			if (_enum != null) {
				return _enum;
			}
		}

		return AbstractConverter.NO_CONVERSION_POSSIBLE;
	}
}
