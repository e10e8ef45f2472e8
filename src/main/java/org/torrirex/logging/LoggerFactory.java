package org.torrirex.logging;

import org.torrirex.logging.impl.DefaultErrorHandler;
import org.torrirex.logging.impl.DefaultLoggerProvider;
import org.torrirex.logging.impl.DefaultSeparatorFactory;

/**
 * Aurora loggers factory.
 */
public final class LoggerFactory {
	// error logger handler
	protected ErrorHandler errorHandler = new DefaultErrorHandler();

	// loggers factory
	protected LoggerProvider logCreator = new DefaultLoggerProvider();

	// Separator factory
	protected SeparatorFactory separatorFactory = new DefaultSeparatorFactory();

	// factory static instance.
	private static LoggerFactory instance = new LoggerFactory();

	/**
	 * Log levels.
	 */
	public static final String[] LEVEL_NAME = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR" };
	/**
	 * Parallel to LEVEL_NAME: both getLevel conversions match by index, so the two arrays must
	 * list the levels in the same order.
	 */
	public static final Level[] LEVEL_VALUES = { Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR };

	/**
	 * @return the factory instance.
	 */
	public static LoggerFactory getInstance() {
		return instance;
	}

	/**
	 * @return current logger creator.
	 */
	public LoggerProvider getLoggerProvider() {
		return logCreator;
	}

	/**
	 * Set log creator to configure new loggers.
	 * 
	 * @param logCreator is a log creator.
	 */
	public void setLoggerProvider(LoggerProvider logCreator) {
		this.logCreator = logCreator;
	}

	/**
	 * @return the log error handler.
	 */
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * Set the exception handler used to handle logging errors.
	 * 
	 * @param exceptionHandler is the log exception handler.
	 */
	public void setErrorHandler(ErrorHandler exceptionHandler) {
		this.errorHandler = exceptionHandler;
	}

	/**
	 * @return the log separator factory.
	 */
	public SeparatorFactory getSeparatorFactory() {
		return separatorFactory;
	}

	/**
	 * Set the separator factory.
	 * 
	 * @param separatorFactory is the separator factory.
	 */
	public void setSeparatorFactory(SeparatorFactory separatorFactory) {
		this.separatorFactory = separatorFactory;
	}

	/**
	 * Set the log level used by logger factory loggers.
	 * 
	 * @param level used in the current loggers.
	 */
	public void setLevel(Level level) {
		// This changes only the provider default. An AbstractLogger that has its own level keeps
		// it.
		getLoggerProvider().setLevel(level);
	}

	/**
	 * @return the log level
	 */
	public Level getLevel() {
		return getLoggerProvider().getLevel();
	}

	/**
	 * Set the loggers level for all loggers configured by this factory.
	 * 
	 * @param levelName is the log level name.
	 */
	public void setLevel(String levelName) {
		getLoggerProvider().setLevel(getLevel(levelName));
	}

	/**
	 * Optional conversion method to get the log enumeration value for the given log level name.
	 * 
	 * @param levelName is the log level name.
	 * @return the log level associated to the given log level name.
	 * @throws IllegalArgumentException when the log level name is invalid.
	 */
	public Level getLevel(String levelName) throws IllegalArgumentException {
		for (int i = 0; i < LEVEL_NAME.length; i++) {
			// Matching ignores case, so "warn" gives Level.WARN. A null name throws
			// NullPointerException rather than IllegalArgumentException.
			if (levelName.equalsIgnoreCase(LEVEL_NAME[i])) {
				return LEVEL_VALUES[i];
			}
		}
		throw new IllegalArgumentException("Invalid log level : " + levelName);
	}

	/**
	 * Optional conversion method to get the log level name for the given log enumeration value.
	 * 
	 * @param level is the log level.
	 * @return the log level name associated to the given log level.
	 * @throws IllegalArgumentException when the log level is invalid.
	 */
	public String getLevel(Level level) throws IllegalArgumentException {
		int i = 0;
		for (Level name : LEVEL_VALUES) {
			if (name == level) {
				return LEVEL_NAME[i];
			}
			i++;
		}
		// LEVEL_VALUES lists every Level constant, so only a null level reaches this point.
		throw new IllegalArgumentException("Invalid log level : " + level);
	}

	/**
	 * Get a logger with the given class name. Depending on the implementation, the class name is the logger name.
	 *
	 * @param clazz class associated with the logger.
	 * @return a logger instance.
	 */
	public static Logger getLogger(Class<?> clazz) {
		// The provider is looked up on each call, so setLoggerProvider affects only loggers
		// obtained afterwards.
		return getInstance().getLoggerProvider().getLogger(clazz);
	}

	/**
	 * Get a logger with the given name.
	 *
	 * @param name is the logger name.
	 * @return a logger instance.
	 */
	public static Logger getLogger(String name) {
		return getInstance().getLoggerProvider().getLogger(name);
	}
}
