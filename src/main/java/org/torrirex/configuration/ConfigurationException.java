/*
 * Unchecked configuration failure; as an ApplicationRuntimeException it needs no throws clause.
 */
package org.torrirex.configuration;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Configuration exception.
 */
public class ConfigurationException extends ApplicationRuntimeException {
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported too.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
