/*
 * Formats and parses dates with the locale and time zone from LocaleUtilities, keeping one cached
 * DateFormat per format style and component pair for each thread. The format overloads all lead to
 * the three-argument version, which first turns the input into a Date through toDate and then
 * formats it with getDateFormat. toDate returns Date, Calendar and Number inputs without parsing;
 * any other object is parsed from its string form with the same cached format. The default format
 * type is static state shared by all threads and read by the overloads that take no format type.
 */
package org.torrirex.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DateTimeUtilities {

	public static enum ComponentType {
		DATE, TIME, DATE_TIME
	}

	public static enum FormatType {
		FULL, LONG, MEDIUM, SHORT
	}

	/**
	 * Shared by all threads; format(Object), toDate(Object) and toDate(ComponentType, Object) fall
	 * back to it when no format type is given.
	 */
	private static FormatType defaultFormatType = FormatType.MEDIUM;
	/**
	 * Each thread gets its own map, created on first use in getDateFormat, so no DateFormat
	 * instance is used by two threads at once.
	 */
	private static ThreadLocal<Map<DateFormatKey, DateFormat>> dateFormats = new ThreadLocal<Map<DateFormatKey, DateFormat>>();

	private DateTimeUtilities() {
	}

	public static FormatType getDefaultFormatType() {
		return defaultFormatType;
	}

	public static void setDefaultFormatType(FormatType defaultFormatType) {
		DateTimeUtilities.defaultFormatType = defaultFormatType;
	}

	/**
	 * Built fresh on every call, so getDate, getYear, getMonth and getDay read the current time in
	 * the time zone and locale from LocaleUtilities.
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance(LocaleUtilities.getTimeZone(), LocaleUtilities.getLocale());
	}

	public static Date getDate() {
		return getCalendar().getTime();
	}

	public static int getYear() {
		return getCalendar().get(Calendar.YEAR);
	}

	/**
	 * Calendar.MONTH is zero-based: January gives 0 and December gives 11.
	 */
	public static int getMonth() {
		return getCalendar().get(Calendar.MONTH);
	}

	public static Integer getDay() {
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	public static String format(FormatType formatType) {
		return format(formatType, getCalendar());
	}

	public static String format(FormatType formatType, ComponentType componentType) {
		return format(formatType, componentType, getCalendar());
	}

	public static String format(Object obj) {
		return format(getDefaultFormatType(), obj);
	}

	public static String format(FormatType formatType, Object obj) {
		return format(formatType, ComponentType.DATE_TIME, obj);
	}

	public static String format(FormatType formatType, ComponentType componentType, Object obj) {
		ArgumentUtilities.validateIfNotNull(obj, "obj");
		final Date date = toDate(formatType, componentType, obj);
		final DateFormat df = getDateFormat(formatType, componentType);
		if (date == null || df == null) {
			return null;
		} else {
			return df.format(date);
		}
	}

	public static DateFormat getDateFormat(final FormatType formatType, final ComponentType componentType) {
		ArgumentUtilities.validateIfNotNull(formatType, "formatType");
		ArgumentUtilities.validateIfNotNull(componentType, "componentType");
		Map<DateFormatKey, DateFormat> threadFormats = dateFormats.get();
		if (threadFormats == null) {
			threadFormats = CollectionUtilities.newMap();
			dateFormats.set(threadFormats);
		}
		// A new key on each lookup still finds the cached entry, because keys are compared by
		// their two enum values and not by identity.
		DateFormatKey key = new DateFormatKey(formatType, componentType);
		DateFormat df = threadFormats.get(key);
		if (df == null) {
			switch (componentType) {
				case DATE:
					df = DateFormat.getDateInstance(getDateFormatAsInt(formatType), LocaleUtilities.getLocale());
					break;
				case TIME:
					df = DateFormat.getTimeInstance(getDateFormatAsInt(formatType), LocaleUtilities.getLocale());
					break;
				case DATE_TIME:
					// The date and time parts use the same style, so SHORT gives a short date
					// followed by a short time.
					df = DateFormat.getDateTimeInstance(getDateFormatAsInt(formatType), getDateFormatAsInt(formatType),
							LocaleUtilities.getLocale());
					break;
				default:
					throw new IllegalArgumentException("Unhandled enum : " + componentType);
			}
			threadFormats.put(key, df);
		}
		// The time zone is set again on every call, cache hits included, so a time zone change in
		// LocaleUtilities reaches cached formats. The locale stays the one that was current when
		// this thread first created the format.
		df.setTimeZone(LocaleUtilities.getTimeZone());
		return df;
	}

	private static int getDateFormatAsInt(final FormatType formatType) {
		switch (formatType) {
			case FULL:
				return DateFormat.FULL;
			case LONG:
				return DateFormat.LONG;
			case MEDIUM:
				return DateFormat.MEDIUM;
			case SHORT:
				return DateFormat.SHORT;
			default:
				throw new IllegalArgumentException("Unhandled format type : " + formatType);
		}
	}

	public static Date toDate(Object obj) {
		return toDate(getDefaultFormatType(), ComponentType.DATE_TIME, obj);
	}

	public static Date toDate(ComponentType componentType, Object obj) {
		return toDate(getDefaultFormatType(), componentType, obj);
	}

	public static Date toDate(final FormatType formatType, final ComponentType componentType, final Object obj) {
		ArgumentUtilities.validateIfNotNull(formatType, "formatType");
		ArgumentUtilities.validateIfNotNull(componentType, "componentType");
		ArgumentUtilities.validateIfNotNull(obj, "obj");
		// deja une date
		if (obj instanceof Date) {
			return (Date) obj;
		} else if (obj instanceof Calendar) {
			return ((Calendar) obj).getTime();
		} else if (obj instanceof Number) {
			final Date d = new Date();
			d.setTime(((Number) obj).longValue());
			return d;
		}

		final DateFormat parser = getDateFormat(formatType, componentType);
		try {
			// A string that does not match the locale's pattern for this style raises
			// IllegalArgumentException, which replaces the checked ParseException.
			return parser.parse(String.valueOf(obj));
		} catch (final ParseException e) {
			throw new IllegalArgumentException("Failed to parse " + obj + ", with format " + parser);
		}
	}

	public static Calendar toCalendar(Object obj) {
		// A null input returns null here; toDate would reject it through argument validation.
		if (obj == null) {
			return null;
		} else if (obj instanceof Calendar) {
			return (Calendar) obj;
		} else {
			final Date date = toDate(obj);
			if (date == null) {
				return null;
			}

			// Only the locale is given, so this calendar uses the JVM default time zone rather
			// than the one from LocaleUtilities.
			final Calendar cal = Calendar.getInstance(LocaleUtilities.getLocale());
			cal.setTime(date);
			// Reading the time forces the calendar to compute its fields from the date it was just
			// given.
			cal.getTime();
			return cal;
		}
	}

	/**
	 * Cache key whose equals and hashCode use both enums, so each pair maps to exactly one cached
	 * format.
	 */
	private static class DateFormatKey {

		private final FormatType formatType;
		private final ComponentType componentType;

		private DateFormatKey(FormatType formatType, ComponentType componentType) {
			this.formatType = formatType;
			this.componentType = componentType;
		}

		public FormatType getFormatType() {
			return formatType;
		}

		public ComponentType getComponentType() {
			return componentType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			DateFormatKey that = (DateFormatKey) o;

			if (componentType != that.componentType) {
				return false;
			}
			if (formatType != that.formatType) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = formatType.hashCode();
			result = 31 * result + componentType.hashCode();
			return result;
		}
	}

}
