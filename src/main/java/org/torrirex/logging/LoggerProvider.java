package org.torrirex.logging;

/**
 * Logger creator.
 */
public interface LoggerProvider {
	/**
	 * Get the current log appender.
	 *
	 * @return the current log appender to write logs.
	 */
	Appender getAppender();

	/**
	 * Get the log appender used to log lines with logging levels greater or equal to ERROR.
	 *
	 * @return the log appender.
	 */
	Appender getErrorAppender();

	/**
	 * @return the current log formatter to render loggers.
	 */
	Formatter getFormatter();

	/**
	 * Set the default log level.
	 *
	 * @param level log level.
	 */
	void setLevel(Level level);

	/**
	 * @return the default log level.
	 */
	Level getLevel();

	/**
	 * Obtain a new logger instance of the class.
	 * 
	 * @param clazz class associated with the logger.
	 * @return a new logger instance.
	 */
	Logger getLogger(Class<?> clazz);

	/**
	 * Obtain a new logger instance.
	 * 
	 * @param name is the logger name.
	 * @return a new logger instance.
	 */
	Logger getLogger(String name);
}
