package org.torrirex.utilities.converter;

import java.util.Date;

/**
 * Converts to {@link java.sql.Date}. Text in the JDBC escape format "yyyy-[m]m-[d]d" is read as
 * that day; any other value goes through {@link DateConverter} and keeps its milliseconds.
 * What neither accepts returns the sentinel.
 */
public class SqlDateConverter extends AbstractConverter {

	private final DateConverter dateConverter = new DateConverter();

	@Override
	public Class<?> getType() {
		return java.sql.Date.class;
	}

	@Override
	public Object convert(Object value) {
		if (value instanceof Date) {
			return new java.sql.Date(((Date) value).getTime());
		}
		if (value instanceof String) {
			try {
				return java.sql.Date.valueOf(((String) value).trim());
			} catch (IllegalArgumentException e) {
				// not in the JDBC format, tried below with the locale formats
			}
		}

		Object date = dateConverter.convert(value);
		if (date == AbstractConverter.NO_CONVERSION_POSSIBLE) {
			return date;
		}
		return new java.sql.Date(((Date) date).getTime());
	}

}
