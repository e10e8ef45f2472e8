/*
 * Exception of the plugin package. Its four constructors pass an optional message and cause
 * straight to ApplicationRuntimeException, and it adds no state of its own.
 */
package org.torrirex.plugin;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Plug-in exception.
 */
public class PluginException extends ApplicationRuntimeException {
    public PluginException() {
        super();
    }

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
