package org.torrirex.failure;

import java.lang.reflect.Constructor;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Represents a individual failure in the FailureManager service.
 *
 * identifies an individual failure, it keeps track of last used (invoked).
 *
 * @see FailureServiceImpl
 */
public final class FailureRule
{
    private static Logger LOGGER = LoggerFactory.getLogger(FailureRule.class);

    private FailureServiceImpl failureService;
    private String id;
    private FailureType type;
    private long minimumValue;
    private long maximumValue;
    private long value;
    private long count;
    private long lastExecuted;
    private Class<? extends Throwable> exceptionClass;
    private Constructor<? extends Throwable> constructor;

    /**
     * Fixed-value rule. value is a call count for COUNTER and milliseconds for INTERVAL.
     */
    FailureRule(FailureServiceImpl failureService, String id, FailureType type, long value)
    {
        this.failureService = failureService;
        this.id = id;
        this.type = type;
        this.value = value;
        this.lastExecuted = System.currentTimeMillis();
    }

    /**
     * Range rule. The first value is drawn from the range immediately.
     */
    FailureRule(FailureServiceImpl failureService, String id, FailureType type, long minimumValue, long maximumValue)
    {
        this.failureService = failureService;
        this.id = id;
        this.type = type;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.lastExecuted = System.currentTimeMillis();
        chooseValue();
    }

    public Class<? extends Throwable> getExceptionClass()
    {
        return exceptionClass;
    }

    /**
     * A public (String) constructor is preferred, then a declared one of any access. A declared
     * but inaccessible one fails in createException and falls back there.
     */
    public void setExceptionClass(Class<? extends Throwable> exceptionClass)
    {
        this.exceptionClass = exceptionClass;
        try {
            constructor = exceptionClass.getConstructor(String.class);
        }
        catch (NoSuchMethodException e) {
            try {
                constructor = exceptionClass.getDeclaredConstructor(String.class);
            }
            catch (NoSuchMethodException e1) {
                // the rule stays usable, but without a string constructor it falls back to UnknowExceptionClass
                LOGGER.warn("Cannot find constructor with string parameter for " + exceptionClass);
                constructor = null;
            }
        }
    }

    public String getId()
    {
        return id;
    }

    public FailureType getType()
    {
        return type;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * Starts the next cycle by resetting the counter and timer, and draws a new value for a RANDOM
     * rule. It always returns true, so it can end an && chain in checkRule.
     */
    private boolean execute()
    {
        lastExecuted = System.currentTimeMillis();
        count = 0;
        if (type == FailureType.RANDOM) {
            chooseValue();
        }
        return true;
    }

    /**
     * The rule value is divided by the trigger factor and truncated to int. For example, value 10
     * with factor 2 fires on every 5th call, and with factor 0.5 on every 20th. A factor above the
     * value gives 0, which fires on every call. A factor of 0 gives Integer.MAX_VALUE.
     */
    protected boolean checkRule()
    {
        int newValue = (int)(value / failureService.getTriggerFactor());
        switch(type) {
            // Both types count calls since the last firing. The count is reset only when the rule
            // fires.
            case COUNTER:
            case RANDOM:
                count++;
                return count>=newValue && execute();
            case INTERVAL:
                // Elapsed milliseconds since creation or the last firing must strictly exceed the
                // scaled interval.
                boolean mustExecute = System.currentTimeMillis() - lastExecuted> newValue;
                return mustExecute && execute();
            default:
                return false;
        }
    }

    /**
     * Math.random() is below 1, so the result lies in [min, max). For example, min 5 and max 10
     * gives 5 to 9.
     */
    private void chooseValue()
    {
        value = (long)(minimumValue + Math.random() * (maximumValue-minimumValue));
    }

    /**
     * The message becomes the detail message. Any failure to instantiate falls back to
     * UnknowExceptionClass.
     */
    protected Throwable createException(String message)
    {
        if (constructor==null) {
            return new UnknowExceptionClass(message);
        }
        try {
            return constructor.newInstance(message);
        }
        catch (Exception e) {
            // cannot instance target exception, fallback use Runtimeexception
            LOGGER.warn("Cannot create exception from class : " + exceptionClass, e);
            return new UnknowExceptionClass(message);
        }
    }


    /**
     * Used when no exception class was set, or the set class has no usable (String) constructor.
     */
    public static final class UnknowExceptionClass extends RuntimeException
    {
        /**
         * Constructs a new runtime exception with {@code null} as its
         * detail message.  The cause is not initialized, and may subsequently be
         * initialized by a call to {@link #initCause}.
         */
        public UnknowExceptionClass()
        {
        }

        /**
         * Constructs a new runtime exception with the specified detail message.
         * The cause is not initialized, and may subsequently be initialized by a
         * call to {@link #initCause(Throwable)}.
         *
         * @param message the detail message. The detail message is saved for
         *                later retrieval by the {@link #getMessage()} method.
         */
        public UnknowExceptionClass(String message)
        {
            super(message);
        }

        /**
         * Constructs a new runtime exception with the specified cause and a
         * detail message of <tt>(cause==null ? null : cause.toString())</tt>
         * (which typically contains the class and detail message of <tt>cause</tt>).
         * This constructor is useful for runtime exceptions that are little more
         * than wrappers for other throwables.
         *
         * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
         *              and indicates that the cause is nonexistent or unknown.)
         */
        public UnknowExceptionClass(Throwable cause)
        {
            super(cause);
        }

        /**
         * Constructs a new runtime exception with the specified detail message and
         * cause.  <p>Note that the detail message associated with <code>cause</code>
         * is <i>not</i> automatically incorporated into this runtime exception's
         * detail message.
         *
         * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
         * @param cause   the cause (which is saved for later retrieval by the {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
         *                and indicates that the cause is nonexistent or unknown.)
         */
        public UnknowExceptionClass(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    @Override
    public String toString()
    {
        return "FailureRule{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", value=" + value +
                ", lastExecuted=" + lastExecuted +
                '}';
    }
}
