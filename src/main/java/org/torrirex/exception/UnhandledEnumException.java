/*
 * Message is "Unhandled enum " followed by the constant's toString.
 */
package org.torrirex.exception;

public class UnhandledEnumException extends ApplicationRuntimeException
{
    public UnhandledEnumException(Enum _enum)
    {
        super("Unhandled enum " + _enum);
    }
}
