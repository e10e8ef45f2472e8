/*
 * Checks log output: the default date pattern uses a 24-hour clock, and a logger from
 * LoggerFactory writes formatted lines to a file appender, leaving out debug messages once the
 * example application is started.
 */
package org.torrirex.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.logging.impl.DefaultFormatter;
import org.torrirex.logging.impl.FileAppender;

class LoggingTest {

	@Test
	void timeIsOnTheTwentyFourHourClock() throws Exception {
		String afternoon = new SimpleDateFormat(DefaultFormatter.DATE_FORMAT_PATTERN)
				.format(new GregorianCalendar(2024, 0, 2, 15, 16).getTime());
		assertEquals("2024.01.02 15:16:00,000", afternoon);
	}

	@Test
	void loggerOfTheApplicationWritesToAFile() throws Exception {
		ExampleServer.start();
		File file = new File(ExampleServer.getFolder(), "example.log");
		// The cast is needed to reach setAppender.
		AbstractLogger logger = (AbstractLogger) LoggerFactory.getLogger("example.logging");
		logger.setAppender(new FileAppender(file));

		// the production stage logs from INFO up
		logger.debug("hidden");
		// The arguments are filled in printf style, giving the message "hello file".
		logger.warn("hello %s", "file");

		List<String> lines = Files.readAllLines(file.toPath());
		// A single line: the debug call wrote nothing.
		assertEquals(1, lines.size());
		// The pattern expects date, time with milliseconds after a comma, a bracketed field, the
		// level, the logger name, a dash, the message and a trailing space.
		assertTrue(lines.get(0).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} \\[.+\\] WARN example.logging - hello file "), lines.get(0));
	}
}
