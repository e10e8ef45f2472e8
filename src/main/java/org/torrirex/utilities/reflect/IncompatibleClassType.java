/*
 * Declares an unchecked exception whose four constructors each forward their message and cause
 * unchanged to RuntimeException.
 */
package org.torrirex.utilities.reflect;

/**
 * Being unchecked, it can be thrown without a throws clause.
 */
public class IncompatibleClassType extends RuntimeException {
    
    public IncompatibleClassType() {
        super();
    }

    public IncompatibleClassType(String message) {
        super(message);
    }

    public IncompatibleClassType(String message, Throwable cause) {
        super(message, cause);
    }

    public IncompatibleClassType(Throwable cause) {
        super(cause);
    }
    
}
