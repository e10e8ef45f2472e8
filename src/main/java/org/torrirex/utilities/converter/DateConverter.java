package org.torrirex.utilities.converter;

import java.util.Calendar;
import java.util.Date;

import org.torrirex.utilities.DateTimeUtilities;
import org.torrirex.utilities.DateTimeUtilities.ComponentType;

/**
 * Converts to {@link Date}: a Calendar gives its time, a number counts milliseconds since
 * 1970-01-01T00:00:00Z, and any other value is parsed from its trimmed string form with the
 * DateTimeUtilities formats (default format type, current locale and time zone), first as a date
 * and time, then as a date alone at midnight. Text that neither parses returns the sentinel.
 */
public class DateConverter extends AbstractConverter {

	@Override
	public Class<?> getType() {
		return Date.class;
	}

	@Override
	public Object convert(Object value) {
		if (value instanceof Calendar || value instanceof Number) {
			return DateTimeUtilities.toDate(value);
		}

		String text = value.toString().trim();
		try {
			return DateTimeUtilities.toDate(ComponentType.DATE_TIME, text);
		} catch (IllegalArgumentException e) {
			// not a date and time, tried below as a date
		}
		try {
			return DateTimeUtilities.toDate(ComponentType.DATE, text);
		} catch (IllegalArgumentException e) {
			return AbstractConverter.NO_CONVERSION_POSSIBLE;
		}
	}

}
