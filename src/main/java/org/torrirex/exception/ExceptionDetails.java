package org.torrirex.exception;

import java.io.Serializable;

/**
 * Holder class for an exception. It contains name of exception class, stack trace and near
 * execution point.
 */
public class ExceptionDetails implements Serializable {
    private static final long serialVersionUID = 1647580858633128985L;
    private static final String EMPTY_STRING = "";

    /**
     * The message.
     */
    private String message;
    /**
     * String representation of execption.
     */
    private String exceptionStackTrace;
    /**
     * The exceptions' class name.
     */
    private String exceptionClassName;
    /**
     * String representation of the root execption.
     */
    private String rootExceptionStackTrace;
    /**
     * The root exceptions' class name.
     */
    private String rootExceptionClassName;
    /**
     * The near execution point near exception occurred.
     */
    private ExecutionPoint executionPoint;

    /**
     * A factory method creates another instance of ExceptionDetails.
     *
     * @param thrown exception
     * @return a new instance of ExceptionDetails
     */
    public static ExceptionDetails newExceptionDetails(Throwable thrown) {
        return new ExceptionDetails(thrown);
    }

    /**
     * @param message exception messsage
     * @param thrown  thrown exception
     * @return a new instance of ExceptionDetails
     */
    public static ExceptionDetails newExceptionDetails(String message, Throwable thrown) {
        return new ExceptionDetails(message, thrown);
    }

    private ExceptionDetails(Throwable thrown) {
        this(null, thrown);
    }

    /**
     * Constructor.
     *
     * @param message exception message
     * @param thrown  exception
     */
    private ExceptionDetails(String message, Throwable thrown) {
        // Provisional message; it is replaced below with one built from the root cause when a
        // cause exists.
        this.message = ExceptionUtilities.extractMessage(message, thrown);
        // With no throwable, all strings are empty and executionPoint stays null.
        if (thrown == null) {
            this.exceptionStackTrace = EMPTY_STRING;
            this.exceptionClassName = EMPTY_STRING;

            this.rootExceptionStackTrace = EMPTY_STRING;
            this.rootExceptionClassName = EMPTY_STRING;
            return;
        }

        this.exceptionClassName = thrown.getClass().getName();
        this.exceptionStackTrace = ExceptionUtilities.getStackTrace(thrown);

        // Walks to the end of the cause chain: A caused by B caused by C gives root C. With no
        // cause, rootThrown stays null and the root fields stay null, not empty.
        Throwable rootThrown = thrown.getCause();
        while (thrown.getCause() != null) {
            rootThrown = thrown.getCause();
            thrown = thrown.getCause();
        }
        if (rootThrown != null) {
            this.message = ExceptionUtilities.extractMessage(message, rootThrown);
            this.rootExceptionClassName = rootThrown.getClass().getName();
            this.rootExceptionStackTrace = ExceptionUtilities.getStackTrace(rootThrown);
        }
        // The execution point is the top frame of the root cause if there is one, else of thrown
        // itself.
        StackTraceElement traceElements[];
        if (rootThrown != null) {
            traceElements = rootThrown.getStackTrace();
        } else {
            traceElements = thrown.getStackTrace();
        }
        // An empty stack trace, as when stack trace capture is turned off, gives UNAVAILABLE.
        if (traceElements != null && traceElements.length > 0) {
            this.executionPoint = ExecutionPoint.newExecutionPoint(traceElements[0]);
        } else {
            this.executionPoint = ExecutionPoint.UNAVAILABLE;
        }
    }

    /**
     * @return the messge
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @return the exception's stack trace
     */
    public String getExceptionStackTrace() {
        return this.exceptionStackTrace;
    }

    /**
     * @return the exceptionClassName
     */
    public String getExceptionClassName() {
        return this.exceptionClassName;
    }

    /**
     * @return the rootExceptionStackTrace
     */
    public String getRootExceptionStackTrace() {
        return this.rootExceptionStackTrace;
    }

    /**
     * @return the rootExceptionClassName
     */
    public String getRootExceptionClassName() {
        return this.rootExceptionClassName;
    }

    /**
     * @return the execution point where exception occurred
     */
    public ExecutionPoint getExecutionPoint() {
        return this.executionPoint;
    }

}
