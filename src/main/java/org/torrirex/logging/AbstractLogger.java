package org.torrirex.logging;

import java.io.IOException;
import java.io.Writer;

/**
 * Base logger that resolves the appender, formatter and level from its LoggerProvider whenever
 * they are not set on the logger itself. Each level method checks the effective level first, so a
 * message below that level is never formatted.
 */
public abstract class AbstractLogger implements Logger {
	private String name;
	// Enable/disable write the log in the appender
	private boolean enabled = true;
	/**
	 * Must be set before the first log call, level check or getAppender/getFormatter call, since
	 * all of them read it when nothing local is configured.
	 */
	private LoggerProvider loggerProvider;
	// Default log appender
	private Appender appender;
	// Log layout used to render the logger
	private Formatter formatter;
	// Logger specific log level, or null to use the provider level
	private volatile Level level;

	/**
	 * Logger name.
	 * 
	 * @param name is the logger name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the logger name.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set current log creator.
	 * 
	 * @param loggerProvider is a log creator.
	 */
	public void setLoggerProvider(LoggerProvider loggerProvider) {
		this.loggerProvider = loggerProvider;
	}

	/**
	 * @return current the logger log creator.
	 */
	protected LoggerProvider getLoggerProvider() {
		return loggerProvider;
	}

	/**
	 * @return true if trace can be logged.
	 */
	@Override
	public final boolean isTraceEnabled() {
		// Compares by declaration order. With an effective level of WARN, only WARN and ERROR
		// pass; TRACE passes only when the level is TRACE.
		return Level.TRACE.greaterOrEqualThat(getLevel());
	}

	/**
	 * @return true if debug can be logged.
	 */
	@Override
	public final boolean isDebugEnabled() {
		return Level.DEBUG.greaterOrEqualThat(getLevel());
	}

	/**
	 * @return true if info can be logged.
	 */
	@Override
	public final boolean isInfoEnabled() {
		return Level.INFO.greaterOrEqualThat(getLevel());
	}

	/**
	 * @return true if warning can be logged.
	 */
	@Override
	public final boolean isWarnEnabled() {
		return Level.WARN.greaterOrEqualThat(getLevel());
	}

	/**
	 * @return true if error can be logged.
	 */
	@Override
	public final boolean isErrorEnabled() {
		return Level.ERROR.greaterOrEqualThat(getLevel());
	}

	/**
	 * Enable this logger.
	 * 
	 * @param enabled is true if this logger should be enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Write a line separator in the logger appender.
	 */
	@Override
	public void separator() {
		// Separators are always written at INFO and bypass the level checks, so they still appear
		// when the level is WARN or ERROR; only setEnabled(false) suppresses them.
		log(Level.INFO, LoggerFactory.getInstance().getSeparatorFactory().newSeparator(), null);
	}

	/**
	 * Write a line separator with the given pattern. The pattern format as defined in the {@link String#format(String, Object...)} syntax.
	 * 
	 * @param pattern can contains a text to be logged next to the separator.
	 * @param args are the argument referenced by the format specifiers in the pattern.
	 */
	@Override
	public void separator(String pattern, Object... args) {
		// The text is formatted before the logger checks whether it is enabled.
		separator(String.format(pattern, args));
	}

	/**
	 * Write a line separator with the given pattern.
	 * 
	 * @param pattern can contains a text to be logged next to the separator.
	 */
	@Override
	public void separator(String pattern) {
		// A null pattern falls back to the plain separator rather than passing null to the
		// separator factory.
		if (pattern != null) {
			log(Level.INFO, LoggerFactory.getInstance().getSeparatorFactory().newSeparator(pattern), null);
		} else {
			separator();
		}
	}

	/**
	 * Log the message with the given level.
	 *
	 * @param level is the logging level to log the message with.
	 * @param message is the log message to render.
	 * @param t is the throwable to log, or null if no throwable should be logged.
	 */
	protected void log(Level level, String message, Throwable t) {
		log(getAppender(), level, message, t);
	}

	/**
	 * Generate the log message with the given level using the log appender, level, message pattern and the used arguments.
	 *
	 * @param level is the logging level to log the message with.
	 * @param pattern is the log message to render.
	 * @param t is the throwable to log, or null if no throwable should be logged.
	 * @param args are the message arguments.
	 */
	protected void log(Level level, String pattern, Throwable t, Object... args) {
		log(getAppender(), level, pattern, t, args);
	}

	/**
	 * Generate the log message with the given log level, message pattern and arguments. Notice that if the log level is an error, the error message will be rendered in the configured error appender.
	 * 
	 * @param appender is the log appender.
	 * @param level is the logging level to log message with.
	 * @param pattern is the log message pattern.
	 * @param t is the throwable to log, or null if no throwable should be logged.
	 * @param args are the message arguments.
	 */
	protected void log(Appender appender, Level level, String pattern, Throwable t, Object... args) {
		// This flag is separate from the level: isInfoEnabled() and the others can return true
		// while a disabled logger still writes nothing.
		if (!enabled) {
			return;
		}

		// I/O failures go to the factory error handler and are never rethrown to the caller.
		// Runtime exceptions from the formatter or appender are not caught here.
		try {
			// generate the log message with the given level
			Writer writer = appender.getWriter();
			// Locking the shared appender keeps the formatted entry, its newline and the flush
			// together, so lines from concurrent loggers do not interleave.
			synchronized (appender) {
				getFormatter().format(writer, this, level, pattern, t, args);
				// Every entry ends with a single '\n', not the platform line separator.
				writer.write('\n');
				// Flushing after each entry means the line reaches the destination before log
				// returns.
				appender.flush();
			}

			// An ERROR entry is written twice: first to this logger's appender, then to the
			// provider's error appender. If the first write throws, the error appender is skipped.
			if (level == Level.ERROR) {
				// Log the error message as well in the error appender.
				Appender errorAppender = loggerProvider.getErrorAppender();
				Writer errorWriter = errorAppender.getWriter();
				// The lock is the error appender object, the same lock used for an appender above.
				synchronized (errorAppender) {
					getFormatter().format(errorWriter, this, level, pattern, t, args);
					errorWriter.write('\n');
					errorAppender.flush();
				}
			}
		} catch (IOException e) {
			// Notify the error handler in case of i/o errors.
			LoggerFactory.getInstance().getErrorHandler().error(level, pattern, args, t, e);
		}
	}

	/**
	 * @return the log formatter used to render the loggers.
	 */
	@Override
	public Formatter getFormatter() {
		// use the formatter defined in the provider when there is no configured formatter
		if (formatter == null) {
			// The provider's formatter is cached on first use, so later changes to the provider's
			// formatter do not reach this logger. setFormatter(null) brings the lookup back on the
			// next call.
			formatter = loggerProvider.getFormatter();
		}
		return formatter;
	}

	/**
	 * Set the log formatter.
	 * 
	 * @param layout is the log formatter.
	 */
	public void setFormatter(Formatter layout) {
		this.formatter = layout;
	}

	/**
	 * @return the default log appender used to appender log lines.
	 */
	@Override
	public Appender getAppender() {
		// use the appender defined in the creator when there is no defined default appender in this logger
		if (appender == null) {
			appender = loggerProvider.getAppender();
		}
		return appender;
	}

	/**
	 * Set the log appender.
	 * 
	 * @param appender is the log appender.
	 */
	public void setAppender(Appender appender) {
		this.appender = appender;
	}

	// Finally, the following methods are specifying the log level usage

	@Override
	public void trace(String message) {
		// Every level method checks the level before calling log, so a suppressed call costs only
		// this comparison.
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, message, null);
	}

	@Override
	public void trace(String pattern, Object arg) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, null, arg);
	}

	@Override
	public void trace(String pattern, Object arg1, Object arg2) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, null, arg1, arg2);
	}

	@Override
	public void trace(String pattern, Object... args) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, null, args);
	}

	/**
	 * A call with only a message and a throwable picks this overload over the Object ones, so the
	 * throwable is logged as t and not used as a format argument.
	 */
	@Override
	public void trace(String message, Throwable t) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, message, t);
	}

	@Override
	public void trace(String pattern, Object arg, Throwable t) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, t, arg);
	}

	@Override
	public void trace(String pattern, Object arg1, Object arg2, Throwable t) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, t, arg1, arg2);
	}

	@Override
	public void trace(String pattern, Throwable t, Object... args) {
		if (!isTraceEnabled()) {
			return;
		}
		log(Level.TRACE, pattern, t, args);
	}

	@Override
	public void debug(String message) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, message, null);
	}

	@Override
	public void debug(String pattern, Object arg) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, null, arg);
	}

	@Override
	public void debug(String pattern, Object arg1, Object arg2) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, null, arg1, arg2);
	}

	@Override
	public void debug(String pattern, Object... args) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, null, args);
	}

	@Override
	public void debug(String message, Throwable t) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, message, t);
	}

	@Override
	public void debug(String pattern, Object arg, Throwable t) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, t, arg);
	}

	@Override
	public void debug(String pattern, Object arg1, Object arg2, Throwable t) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, t, arg1, arg2);
	}

	@Override
	public void debug(String pattern, Throwable t, Object... args) {
		if (!isDebugEnabled()) {
			return;
		}
		log(Level.DEBUG, pattern, t, args);
	}

	@Override
	public void info(String message) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, message, null);
	}

	@Override
	public void info(String pattern, Object arg) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, null, arg);
	}

	@Override
	public void info(String pattern, Object arg1, Object arg2) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, null, arg1, arg2);
	}

	@Override
	public void info(String pattern, Object... args) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, null, args);
	}

	@Override
	public void info(String message, Throwable t) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, message, t);
	}

	@Override
	public void info(String pattern, Object arg, Throwable t) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, t, arg);
	}

	@Override
	public void info(String pattern, Object arg1, Object arg2, Throwable t) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, t, arg1, arg2);
	}

	@Override
	public void info(String pattern, Throwable t, Object... args) {
		if (!isInfoEnabled()) {
			return;
		}
		log(Level.INFO, pattern, t, args);
	}

	@Override
	public void warn(String message) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, message, null);
	}

	@Override
	public void warn(String pattern, Object arg) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, null, arg);
	}

	@Override
	public void warn(String pattern, Object arg1, Object arg2) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, null, arg1, arg2);
	}

	@Override
	public void warn(String pattern, Object... args) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, null, args);
	}

	@Override
	public void warn(String message, Throwable t) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, message, t);
	}

	@Override
	public void warn(String pattern, Object arg, Throwable t) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, t, arg);
	}

	@Override
	public void warn(String pattern, Object arg1, Object arg2, Throwable t) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, t, arg1, arg2);
	}

	@Override
	public void warn(String pattern, Throwable t, Object... args) {
		if (!isWarnEnabled()) {
			return;
		}
		log(Level.WARN, pattern, t, args);
	}

	@Override
	public void error(String message) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, message, null);
	}

	@Override
	public void error(String pattern, Object arg) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, null, arg);
	}

	@Override
	public void error(String pattern, Object arg1, Object arg2) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, null, arg1, arg2);
	}

	@Override
	public void error(String pattern, Object... args) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, null, args);
	}

	@Override
	public void error(String message, Throwable t) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, message, t);
	}

	@Override
	public void error(String pattern, Object arg, Throwable t) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, t, arg);
	}

	@Override
	public void error(String pattern, Object arg1, Object arg2, Throwable t) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, t, arg1, arg2);
	}

	@Override
	public void error(String pattern, Throwable t, Object... args) {
		if (!isErrorEnabled()) {
			return;
		}
		log(Level.ERROR, pattern, t, args);
	}

	// Specific loggers configuration

	/**
	 * @return the logger level.
	 */
	@Override
	public Level getLevel() {
		// Unlike the appender and formatter, the provider level is never cached, so a change to
		// the provider level applies at once to loggers without their own level.
		if (level != null) {
			return level;
		}
		// by default, return the configured level from the log creator.
		return loggerProvider.getLevel();
	}

	/**
	 * Set the logger level
	 *
	 * @param level the logger level.
	 * @return the logger instance to support fluent API.
	 */
	@Override
	public Logger setLevel(Level level) {
		// Passing null clears the override and returns this logger to the provider level.
		this.level = level;
		return this;
	}
}
