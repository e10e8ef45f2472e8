/*
 * Unchecked wrapper pairing a cause with a Thread, which getThread returns unchanged.
 */
package org.torrirex.exception;

public class UncaughtExceptionWraperException extends RuntimeException
{
    private Thread thread;

    public UncaughtExceptionWraperException(Throwable cause, Thread thread)
    {
        super(cause);
        this.thread = thread;
    }

    public Thread getThread()
    {
        return thread;
    }
}
