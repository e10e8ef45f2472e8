package org.torrirex.digester;

/**
 * <p>
 * Signaled by Digester when an attribute has an invalid data type and data
 * conversion fails.
 * </p>
 *
 */
public class DigesterInvalidDataTypeException extends DigesterException {

    /**
     * Thrown by the getRequired accessors of Rule when an attribute value fails to parse; the
     * optional accessors log instead.
     */
    public DigesterInvalidDataTypeException() {
        super();
    }

    public DigesterInvalidDataTypeException(String message) {
        super(message);
    }

    public DigesterInvalidDataTypeException(Throwable cause) {
        super(cause);
    }

    public DigesterInvalidDataTypeException(String message, Throwable cause) {
        super(message, cause);
    }

}
