/*
 * Reports a failure that happened while logging by printing straight to standard error, bypassing
 * the appenders: the logging exception's stack trace, then the level, message and arguments of the
 * failed call, and the caller's throwable only when one was given.
 */
package org.torrirex.logging.impl;

import java.util.Arrays;

import org.torrirex.logging.ErrorHandler;
import org.torrirex.logging.Level;
import org.torrirex.logging.LoggerUtilities;

/**
 * 默认发生错误处理器
 */
public class DefaultErrorHandler implements ErrorHandler {

    @Override
    public void error(Level level, String message, Object[] args, Throwable t, Throwable logException) {
        System.err.println("Cannot log, internal error : " + LoggerUtilities.getStackTrace(logException));
        System.err.println("  during loging of : ");
        System.err.println("    level : " + level);
        System.err.println("    message : " + message);
        System.err.println("    arguments : " + Arrays.toString(args));
        if (t != null) {
            System.err.println("    throwable : " + LoggerUtilities.getStackTrace(t));
        }
    }

}
