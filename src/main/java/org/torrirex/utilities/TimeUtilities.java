package org.torrirex.utilities;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Utility class for parsing and formatting durations.
 * 
 */
public final class TimeUtilities {

	private static Logger LOGGER = LoggerFactory.getLogger(TimeUtilities.class);
	
	/**
	 * Number of nano seconds in a micro second.
	 */
	public final static int NANO_SECONDS_IN_MICRO_SECOND = 1000;

	/**
	 * Number of nano seconds in a mili second.
	 */
	public final static int NANO_SECONDS_IN_MILI_SECOND = 1000000;

	/**
	 * Number of nano seconds in a second.
	 */
	public final static int NANO_SECONDS_IN_SECOND = 1000000000;

	/**
	 * Number of milliseconds in a second.
	 */
	public final static int MILI_SECONDS_IN_SECOND = 1000;

	/**
	 * Number of milliseconds in a minute.
	 */
	public final static int MILI_SECONDS_IN_MINUTE = 60000;

	/**
	 * Number of milliseconds in an hour.
	 */
	public final static int MILI_SECONDS_IN_HOUR = 3600000;

	/**
	 * Number of milliseconds in a day.
	 */
	public final static int MILI_SECONDS_IN_DAY = 86400000;

	/**
	 * Micro second symbol unit
	 */
	public static final String MICRO_SECOND_SYMBOL = "\u00B5s";

	/**
	 * Parse a string duration into long value. The defined format is :
	 * [0..9]*[ms|s|sec|m|min|h|hour]. Default of no unit is ms
	 * 
	 * Examples: "400" "100ms" " 10s" "50m" "5h"
	 * 
	 * @param value
	 * @param defaultValue
	 * @return duration in ms
	 */
	public static long parseDuration(String value, long defaultValue) {
		if (StringUtilities.isEmpty(value)) {
			return defaultValue;
		}

		// Digits are collected only until the first letter or other non-space character, and
		// spaces are skipped everywhere. So "1 0s" reads as 10 s, and "1h30" reads as 1 h with the
		// trailing "30" ignored.
		StringBuilder numberBuffer = new StringBuilder(20);
		StringBuilder unitBuffer = new StringBuilder(20);
		boolean noNumber = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// do not process space separators
			if (!Character.isWhitespace(c)) {
				if (!noNumber && Character.isDigit(c)) {
					numberBuffer.append(c);
				} else if (Character.isLetter(c)) {
					noNumber = true;
					unitBuffer.append(c);
				} else {
					// invalid char, stop collecting digits
					noNumber = true;
				}
			}
		}

		// With no digits, as in "ms" or "", or with more digits than a long holds, parseLong throws
		// NumberFormatException. In that case the default value is not returned.
		long timeValue = Long.parseLong(numberBuffer.toString());
		String unit = unitBuffer.toString().toLowerCase();
		// An unrecognised unit only logs a warning, and the number is kept as milliseconds.
		if (!StringUtilities.isEmpty(unit) && !"ms".equalsIgnoreCase(unit)) {
			if ("s".equalsIgnoreCase(unit) || "sec".equalsIgnoreCase(unit)) {
				timeValue *= MILI_SECONDS_IN_SECOND;
			} else if ("m".equalsIgnoreCase(unit)
					|| "min".equalsIgnoreCase(unit)) {
				timeValue *= MILI_SECONDS_IN_MINUTE;
			} else if ("h".equalsIgnoreCase(unit)
					|| "hour".equalsIgnoreCase(unit)) {
				timeValue *= MILI_SECONDS_IN_HOUR;
			} else {
				LOGGER.warn("Unknow time unit : " + unit + " use ms by default");
			}
		}
		// Only digits are collected, so a negative value can come only from long wrap-around in the
		// multiplication above.
		if (timeValue < 0) {
			throw new IllegalArgumentException("Invalid duration " + value);
		}
		return timeValue;
	}
	
	/**
	 * 
	 * @param duration The duration in milisecond
	 * @return A formated duration.
	 */
	public static String getDurationAsString(Long duration) {
		if (duration == null) {
			// A null duration is formatted as 0, giving "0ms".
			return getDurationAsString(0L);
		}
		return getDurationAsString(duration.longValue());
	}

	/**
	 * 
	 * @param duration The duration in milisecond
	 * @return A formated duration.
	 */
	public static String getDurationAsString(long duration) {
		StringBuilder builder = new StringBuilder(30);
		getDurationAsString(builder, duration);
		return builder.toString();
	}

	/**
	 * Format a duration in a StringBuilder given in miliseconds
	 * 
	 * @param buffer
	 * @param duration
	 */
	public static void getDurationAsString(StringBuilder buffer, long duration) {
		// A negative duration is written as "NA".
		if (duration < 0) {
			buffer.append("NA");
		} else if (duration < MILI_SECONDS_IN_SECOND) {
			buffer.append(duration).append("ms");
		} else if (duration < MILI_SECONDS_IN_MINUTE) {
			// For 1500 this gives "1s 500ms"; for 2000 it gives "2s".
			long sec = duration / MILI_SECONDS_IN_SECOND;
			long ms = duration - sec * MILI_SECONDS_IN_SECOND;
			buffer.append(sec).append("s");
			if (ms > 0) {
				buffer.append(' ').append(ms).append("ms");
			}
		} else if (duration < MILI_SECONDS_IN_HOUR) {
			// Milliseconds are dropped from here on. For 90500 this gives "1m 30s".
			long min = duration / MILI_SECONDS_IN_MINUTE;
			long sec = (duration - min * MILI_SECONDS_IN_MINUTE)
					/ MILI_SECONDS_IN_SECOND;
			buffer.append(min).append("m");
			if (sec > 0) {
				buffer.append(' ').append(sec).append("s");
			}
		} else if (duration < MILI_SECONDS_IN_DAY) {
			// For 3661000 this gives "1h 1m 1s".
			long hour = duration / MILI_SECONDS_IN_HOUR;
			long min = (duration - hour * MILI_SECONDS_IN_HOUR)
					/ MILI_SECONDS_IN_MINUTE;
			long sec = (duration - hour * MILI_SECONDS_IN_HOUR
					- min * MILI_SECONDS_IN_MINUTE)
					/ MILI_SECONDS_IN_SECOND;
			buffer.append(hour).append("h");
			if (min > 0) {
				buffer.append(' ').append(min).append("m");
			}
			if (sec > 0) {
				buffer.append(' ').append(sec).append("s");
			}
		} else {
			// Whole days come first, then the remainder is formatted recursively. For 90061000
			// this gives "1d 1h 1m 1s". For exactly 86400000 it gives "1d 0ms", because the
			// remainder 0 falls in the milliseconds branch.
			long days = duration / MILI_SECONDS_IN_DAY;
			long remaining = duration - days * MILI_SECONDS_IN_DAY;
			buffer.append(days).append("d ");
			getDurationAsString(buffer, remaining);
		}
	}
	
	/**
	 * 
	 * @param duration The duration in nanosecond
	 * @return A formated duration.
	 */
	public static String getNanoDurationAsString(Long duration) {
		if (duration == null) {
			// A null duration is formatted as 0, giving "0ns".
			return getNanoDurationAsString(0L);
		}
		return getNanoDurationAsString(duration.longValue());
	}

	/**
	 * 
	 * @param duration The duration in nanosecond
	 * @return A formated duration.
	 */
	public static String getNanoDurationAsString(long duration) {
		StringBuilder builder = new StringBuilder(30);
		getNanoDurationAsString(builder, duration);
		return builder.toString();
	}

	/**
	 * Format a duration in a StringBuilder given in nanoseconds
	 * 
	 * @param buffer
	 * @param duration
	 */
	public static void getNanoDurationAsString(StringBuilder buffer, long duration) {
		if (duration < 0) {
			buffer.append("NA");
		} else if (duration < NANO_SECONDS_IN_MICRO_SECOND) {
			buffer.append(duration).append("ns");
		}else if (duration <NANO_SECONDS_IN_MILI_SECOND ) {
			// The nanosecond remainder is not written. For 1500 this gives "1µs".
			long microsec = duration / NANO_SECONDS_IN_MICRO_SECOND;
			buffer.append(microsec).append(MICRO_SECOND_SYMBOL);
		} else {
			// From one millisecond up, the value is truncated to whole milliseconds. For 1500000
			// this gives "1ms".
			long milisec = duration / NANO_SECONDS_IN_MILI_SECOND;
			getDurationAsString(buffer, milisec);
		}
	}	
	
	/**
	 * 
	 * Utility to get miliseconds from nano second 
	 * 
	 * @param time in nano seconds
	 * @return time in miliseconds
	 */
	public static long getMiliSecondsFromNanoSeconds(long time){
		// Integer division truncates toward zero, so 1999999 ns gives 1 ms.
		return (time/NANO_SECONDS_IN_MILI_SECOND);
	}
	
	
	/**
	 * 
	 * Utility to convert seconds to miliseconds 
	 * 
	 * @param time in seconds
	 * @return time in miliseconds
	 */
	public static long getSecondsAsMiliSeconds(int time){
		// The cast to long comes before the multiplication, so 3000000 s gives 3000000000 ms
		// without int overflow.
		return ((long) time*MILI_SECONDS_IN_SECOND);
	}
	
	
	/**
	 * 
	 * Utility to convert minutes to miliseconds 
	 * 
	 * @param time in minutes
	 * @return time in miliseconds
	 */
	public static long getMinutesAsMiliSeconds(int time){
		return ((long) time*MILI_SECONDS_IN_MINUTE);
	}

}
