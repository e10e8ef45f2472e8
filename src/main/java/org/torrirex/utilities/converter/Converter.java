package org.torrirex.utilities.converter;

/**
 * Common interface for all converters.
 * 
 */
public interface Converter {

	/**
	 * 
	 * @return Returns the type to convert value to.
	 */
	public Class<?> getType();

	/**
	 * Converts source object to expected type value.
	 * 
	 * @param value
	 * @return converted value, or
	 *         <code>AbstractConverter.NO_CONVERSION_POSSIBLE</code> if the
	 *         value cannot be converted
	 */
	public Object convert(Object value);

}
