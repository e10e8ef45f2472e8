package org.torrirex.logging;

import java.io.IOException;
import java.io.Writer;

/**
 * Log formatter to render logger instances.
 */
public interface Formatter {
	/**
	 * Format the log entry with given message, level, logger and optional exception in the writer.
	 * 
	 * @param writer output.
	 * @param logger that wants to log.
	 * @param level is the log level of the message.
	 * @param pattern is the log entry pattern message.
	 * @param t is a throwable to be logger associated with the log entry, or null.
	 * @param args are the message pattern arguments.
	 * @throws IOException is thrown on i/o errors when logging.
	 */
	void format(Writer writer, Logger logger, Level level, String pattern, Throwable t, Object... args) throws IOException;
}
