/*
 * Checks that TimeUtilities parses duration text with optional units into milliseconds and formats
 * milliseconds back into unit text. It also checks a DateTimeUtilities round trip from date text
 * to date text.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilitiesTest {

	@Test
	void durationsParseToMillisecondsWithoutIntOverflow() {
		// 1200h is 4,320,000,000 ms, which is more than Integer.MAX_VALUE (2,147,483,647), so the
		// parse has to multiply in long arithmetic.
		assertEquals(1200L * 3600000L, TimeUtilities.parseDuration("1200h", 0));
		// Leading blanks and a blank before the unit are accepted, and "min" is 60,000 ms, so 5
		// min is 300,000 ms.
		assertEquals(300000L, TimeUtilities.parseDuration(" 5 min", 0));
		assertEquals(10000L, TimeUtilities.parseDuration("10s", 0));
		// A number with no unit is read as milliseconds.
		assertEquals(400L, TimeUtilities.parseDuration("400", 0));
		// Empty text returns the default argument.
		assertEquals(7L, TimeUtilities.parseDuration("", 7));
	}

	@Test
	void durationsFormatFromDaysDown() {
		// 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, so each of d, h, m and s is 1.
		// Zero units are left out, so no "0ms" appears.
		assertEquals("1d 1h 1m 1s", TimeUtilities.getDurationAsString(90061000L));
		assertEquals("1s 500ms", TimeUtilities.getDurationAsString(1500L));
		// Negative durations are shown as "NA".
		assertEquals("NA", TimeUtilities.getDurationAsString(-1L));
	}

	@Test
	void textFormatsWithItsOwnFormatAndComponentTypes() {
		// Formats epoch 0 as a short date, then passes that text to the String overload. That
		// overload must parse the text with the same format and component types to give the same
		// string back.
		String date = DateTimeUtilities.format(DateTimeUtilities.FormatType.SHORT, DateTimeUtilities.ComponentType.DATE, 0L);
		assertEquals(date, DateTimeUtilities.format(DateTimeUtilities.FormatType.SHORT, DateTimeUtilities.ComponentType.DATE, date));
	}
}
