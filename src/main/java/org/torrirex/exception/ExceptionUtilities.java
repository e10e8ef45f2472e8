/*
 * Static helpers for exceptions: cloning one with a new message, building text from a cause chain,
 * searching a chain for a type, checking arguments, and throwing. containsTypeOf and the checks
 * built on it call unwrapThrowable at every step of the chain, so reflection wrappers are seen
 * through. throwException uses the nested CheckedExceptionThrower to throw any throwable, checked
 * or not, from a method that declares none. checkAndRethrowInterruptedException and throwException
 * set the thread's interrupt flag again before rethrowing an InterruptedException.
 */
package org.torrirex.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

public class ExceptionUtilities
{
    private static final String NO_MESSAGE = "No message";
    public static final String PARAMETER_MESSAGE_PREFIX = "Parameter/argument '";

    /**
     * Builds a new instance of t's runtime class with the given message and copies t's stack trace
     * onto it. It first tries the public (String, Throwable) constructor, passing t's cause, then
     * the (String) constructor, which drops the cause. Only a missing two-argument constructor
     * leads to the fallback; any other reflective failure, including the constructor itself
     * throwing, becomes a RuntimeException.
     */
    @SuppressWarnings({"unchecked"})
    public static <T extends Throwable> T clone(T t, String message)
    {
        Class<? extends Throwable> clazz = t.getClass();
        Constructor<? extends Throwable> constructor;
        try {
            constructor = clazz.getConstructor(String.class, Throwable.class);
            Throwable throwable = constructor.newInstance(message, t.getCause());
            throwable.setStackTrace(t.getStackTrace());
            return (T)throwable;
        }
        catch (NoSuchMethodException e) {
            try {
                constructor = clazz.getConstructor(String.class);
                Throwable throwable = constructor.newInstance(message);
                throwable.setStackTrace(t.getStackTrace());
                return (T)throwable;
            }
            catch (NoSuchMethodException e1) {
                throw new IllegalArgumentException("Exception " + t + " doesn't have required constructor signature");
            }
            catch (Exception e1) {
                throw new RuntimeException("Failed to create exception", e1);
            }
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to create exception", e);
        }
    }

    /**
     * Picks the first text available: the given message, else t's own message (which may itself be
     * null), else NO_MESSAGE.
     */
    public static String extractMessage(String message, Throwable t)
    {
        if (message != null) {
            return message;
        }
        else if (t != null) {
            return t.getMessage();
        }
        else {
            return NO_MESSAGE;
        }
    }

    /**
     * Writes message, then 'Reasons : ' and one ' - ' line for each throwable from t down its
     * cause chain. The walk stops at a throwable that is its own cause, or once count passes 50.
     * Because count is tested before it is incremented, at most 52 entries are written. A longer
     * cycle, such as A to B to A, is cut only by that cap.
     */
    public static String extractMessages(String message, Throwable t)
    {
        StringBuilder builder = new StringBuilder(200);
        builder.append(message).append("\n");
        builder.append("Reasons : ");
        Throwable cause;
        int count = 0;
        while (t != null) {
            builder.append("\n - ");
            message = t.getMessage();
            if (message != null) {
                builder.append(message);
            }
            else {
                builder.append(" no message");
            }
            cause = t.getCause();
            if (cause == t) {
                builder.append(" ...break loop...");
                break;
            }
            if (count++ > 50) {
                builder.append(" ...break loop...");
                break;
            }
            t = cause;
        }
        return builder.toString();
    }

    /**
     * Closing the writer after printing flushes all of printStackTrace's output, including the
     * cause chain, into sw.
     */
    public static String getStackTrace(Throwable thrown)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        thrown.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    /**
     * Unwraps before each test, so a wrapper class never matches by itself, but the throwable it
     * carries does; the next step follows the cause of the unwrapped throwable. Any subclass of
     * cause counts as a match, and a null throwable returns false.
     */
    public static boolean containsTypeOf(Throwable throwable, Class<? extends Throwable> cause)
    {
        while (throwable != null) {
            throwable = unwrapThrowable(throwable);
            if (cause.isAssignableFrom(throwable.getClass())) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    /**
     * Returns true if any listed type is found; an empty causes array gives false.
     */
    public static boolean containsTypeOf(Throwable throwable, Class<? extends Throwable>...causes)
    {
        for (Class<? extends Throwable> cause : causes) {
            if (containsTypeOf(throwable, cause)) {
                return true;
            }
        }
        return false;
    }

    public static void throwUndeclaredThrowableException(Throwable t)
    {
        throw new UndeclaredThrowableException(t);
    }

    public static boolean isInterruptedException(Throwable t)
    {
        return ExceptionUtilities.containsTypeOf(t, InterruptedException.class);
    }

    /**
     * Peels nested InvocationTargetException and UndeclaredThrowableException layers, in any mix,
     * until something else remains; any other throwable, or null, is returned as is.
     */
    public static Throwable unwrapThrowable(Throwable t)
    {
        Throwable current = t;
        while (true) {
            if (current instanceof InvocationTargetException) {
                current = ((InvocationTargetException) current).getTargetException();
                continue;
            }
            else if (current instanceof UndeclaredThrowableException) {
                current = ((UndeclaredThrowableException) current).getUndeclaredThrowable();
                continue;
            }
            return current;
        }

    }

    /**
     * The Object return type lets a call stand in a return statement or expression; it never
     * returns normally.
     */
    public static Object throwUnsupportedOperation()
    {
        throw new UnsupportedOperationException();
    }

    public static Object throwUnsupportedOperation(String message)
    {
        throw new UnsupportedOperationException(message);
    }

    public static Object throwUnhandledEnumException(Enum _enum)
    {
        throw new UnhandledEnumException(_enum);
    }

    public static boolean containsAbortException(Throwable throwable)
    {
        return containsTypeOf(throwable, AbortException.class);
    }

    public static void abort()
    {
        throw new AbortException();
    }

    public static void abort(String reason)
    {
        throw new AbortException(reason);
    }

    /**
     * For example, name "id" gives the message Parameter/argument 'id' cannot be NULL.
     */
    public static void validateIfNotNull(Object argument, String name)
    {
        if (argument == null) {
            throw new IllegalArgumentException(PARAMETER_MESSAGE_PREFIX +name + "' cannot be NULL");
        }
    }

    /**
     * Accepts indices 0 to length - 1: for a 3-element array, index 3 or -1 throws with the size
     * and index in the message. A null array fails the null check first.
     */
    public static <T> void validateIfNotOutOfBonds(T[] argument, int index, String name)
    {
        validateIfNotNull(argument, name);
        if (index<0 || index>=argument.length) {
            throw new ArrayIndexOutOfBoundsException(PARAMETER_MESSAGE_PREFIX + name + "' is out of bonds : size=" +argument.length + ", index=" + index);
        }
    }

    /**
     * Same range rule for a List, also reported as ArrayIndexOutOfBoundsException.
     */
    public static <T> void validateIfNotOutOfBonds(List<T> argument, int index, String name)
    {
        validateIfNotNull(argument, name);
        if (index<0 || index>=argument.size()) {
            throw new ArrayIndexOutOfBoundsException(PARAMETER_MESSAGE_PREFIX + name + "' is out of bonds : size=" +argument.size() + ", index=" + index);
        }
    }

    /**
     * Does nothing unless the chain holds an InterruptedException; otherwise it sets the interrupt
     * flag and rethrows t unchanged.
     */
    public static void checkAndRethrowInterruptedException(Throwable t)
    {
        if (isInterruptedException(t)) {
            Thread.currentThread().interrupt();
            throwException(t);
        }
    }

    /**
     * RuntimeExceptions are thrown directly. Anything else is stored in
     * CheckedExceptionThrower.exception, and Class.newInstance runs the no-argument constructor,
     * which throws it; newInstance passes a constructor's exception on unwrapped, checked or not.
     * Holding the class lock keeps the store and the constructor's read together, so concurrent
     * callers cannot swap throwables.
     */
    public static void throwException(Throwable t)
    {
        if (t instanceof RuntimeException) {
            throw (RuntimeException)t;
        }
        if (isInterruptedException(t)) {
            Thread.currentThread().interrupt();
        }
        try {
            synchronized (CheckedExceptionThrower.class) {
                CheckedExceptionThrower.exception = t;
                CheckedExceptionThrower.class.newInstance();
            }
        }
        catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The constructor reads the static field and clears it before throwing, so the reference is
     * not kept after the throw.
     */
    private static class CheckedExceptionThrower
    {
        private static Throwable exception;

        CheckedExceptionThrower() throws Throwable
        {
            Throwable ex = exception;
            exception = null;
            throw ex;
        }
    }
}
