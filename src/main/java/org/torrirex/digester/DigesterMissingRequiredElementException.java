/*
 * Thrown by the Rule helpers when a required attribute or element text is absent, or when a
 * mutually exclusive attribute group has the wrong count; each constructor passes its arguments
 * straight to DigesterException.
 */
package org.torrirex.digester;

/**
 * <p>
 * Signals a required element or attribute is missing.
 * </p>
 *
 */
public class DigesterMissingRequiredElementException extends DigesterException {

    public DigesterMissingRequiredElementException() {
        super();
    }

    public DigesterMissingRequiredElementException(String message) {
        super(message);
    }

    public DigesterMissingRequiredElementException(Throwable cause) {
        super(cause);
    }

    public DigesterMissingRequiredElementException(String message, Throwable cause) {
        super(message, cause);
    }

}
