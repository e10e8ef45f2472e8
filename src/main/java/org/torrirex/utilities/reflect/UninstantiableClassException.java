package org.torrirex.utilities.reflect;

/**
 * An exception indicating that a class cannot be instantiated. Typical causes are if it's
 * an interface, an abstract class or it does not have a no-arguments constructor
 */
public class UninstantiableClassException extends Exception {

    /**
     * Class object could not be created because a constructor could not be found or accessed, or the
     * class itself is not instantiable.
     */
    public UninstantiableClassException() {
        // Leaves both message and cause null, so getMessage() returns null.
        super();
    }
    
    /**
     * Class object could not be created because a constructor could not be found or accessed, or the
     * class itself is not instantiable.
     */
    public UninstantiableClassException(String message) {
        super(message);
    }
    
    /**
     * Class object could not be created because a constructor could not be found or accessed, or the
     * class itself is not instantiable.
     */
    public UninstantiableClassException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }
    
    /**
     * Class object could not be created because a constructor could not be found or accessed, or the
     * class itself is not instantiable.
     */
    public UninstantiableClassException(String message, Throwable cause) {
        // Keeps the message as given; the cause is available through getCause().
        super(message, cause);
    }
    
}
