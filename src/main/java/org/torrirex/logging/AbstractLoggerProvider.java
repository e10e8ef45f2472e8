package org.torrirex.logging;

/**
 * Aurora abstract loggers provider.
 */
public abstract class AbstractLoggerProvider implements LoggerProvider {

}
