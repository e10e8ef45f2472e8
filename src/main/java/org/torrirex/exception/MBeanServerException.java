/*
 * Adds no state; all four constructors pass message and cause straight to
 * ApplicationRuntimeException, giving a distinct type to catch.
 */
package org.torrirex.exception;

public class MBeanServerException extends ApplicationRuntimeException
{
    public MBeanServerException()
    {
    }

    public MBeanServerException(String message)
    {
        super(message);
    }

    public MBeanServerException(Throwable cause)
    {
        super(cause);
    }

    public MBeanServerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
