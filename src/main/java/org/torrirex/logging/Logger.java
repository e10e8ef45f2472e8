package org.torrirex.logging;

/**
 * Logger used by the application and its plug-ins. Every level has eight forms: a message, a
 * pattern with one, two or any number of arguments, and the same four with a throwable.
 */
public interface Logger {

	/**
	 * @return the logger name.
	 */
	String getName();

	/**
	 * @return true if trace can be logged.
	 */
	boolean isTraceEnabled();

	/**
	 * @return true if debug can be logged.
	 */
	boolean isDebugEnabled();

	/**
	 * @return true if info can be logged.
	 */
	boolean isInfoEnabled();

	/**
	 * @return true if warn can be logged.
	 */
	boolean isWarnEnabled();

	/**
	 * @return true if error can be logged.
	 */
	boolean isErrorEnabled();

	/**
	 * Enable or disable writing to the appender.
	 * 
	 * @param enabled true to write the log.
	 */
	void setEnabled(boolean enabled);

	/**
	 * @return true if the log is written.
	 */
	boolean isEnabled();

	/**
	 * Write a separator line.
	 */
	void separator();

	/**
	 * Write a separator line with a formatted title.
	 */
	void separator(String pattern, Object... args);

	/**
	 * Write a separator line with a title.
	 */
	void separator(String pattern);

	/**
	 * @return the formatter used to render the log.
	 */
	Formatter getFormatter();

	/**
	 * @return the appender the log is written to.
	 */
	Appender getAppender();

	/**
	 * @return the effective log level.
	 */
	Level getLevel();

	/**
	 * Set the logger specific level.
	 * 
	 * @param level the level, or null to use the provider level.
	 * @return this logger.
	 */
	Logger setLevel(Level level);

	// trace level
	void trace(String message);
	void trace(String pattern, Object arg);
	void trace(String pattern, Object arg1, Object arg2);
	void trace(String pattern, Object... args);
	void trace(String message, Throwable t);
	void trace(String pattern, Object arg, Throwable t);
	void trace(String pattern, Object arg1, Object arg2, Throwable t);
	void trace(String pattern, Throwable t, Object... args);

	// debug level
	void debug(String message);
	void debug(String pattern, Object arg);
	void debug(String pattern, Object arg1, Object arg2);
	void debug(String pattern, Object... args);
	void debug(String message, Throwable t);
	void debug(String pattern, Object arg, Throwable t);
	void debug(String pattern, Object arg1, Object arg2, Throwable t);
	void debug(String pattern, Throwable t, Object... args);

	// info level
	void info(String message);
	void info(String pattern, Object arg);
	void info(String pattern, Object arg1, Object arg2);
	void info(String pattern, Object... args);
	void info(String message, Throwable t);
	void info(String pattern, Object arg, Throwable t);
	void info(String pattern, Object arg1, Object arg2, Throwable t);
	void info(String pattern, Throwable t, Object... args);

	// warn level
	void warn(String message);
	void warn(String pattern, Object arg);
	void warn(String pattern, Object arg1, Object arg2);
	void warn(String pattern, Object... args);
	void warn(String message, Throwable t);
	void warn(String pattern, Object arg, Throwable t);
	void warn(String pattern, Object arg1, Object arg2, Throwable t);
	void warn(String pattern, Throwable t, Object... args);

	// error level
	void error(String message);
	void error(String pattern, Object arg);
	void error(String pattern, Object arg1, Object arg2);
	void error(String pattern, Object... args);
	void error(String message, Throwable t);
	void error(String pattern, Object arg, Throwable t);
	void error(String pattern, Object arg1, Object arg2, Throwable t);
	void error(String pattern, Throwable t, Object... args);

}
