/*
 * Unchecked application exception for internationalization errors, built from a message alone,
 * with no cause.
 */
package org.torrirex.i18n;

import org.torrirex.exception.ApplicationRuntimeException;

/**
 * Internationalization exception.
 */
public class I18nException extends ApplicationRuntimeException {
    public I18nException(String message) {
        super(message);
    }
}
