/*
 * Central exception handler for the application. handleException drops null input. A throwable
 * matching a critical class is logged, recorded and announced, then passed to the critical
 * handler. Any other is offered to registered handlers in registration order until one returns
 * true. If none does, it is logged, appended to the exceptions list and announced to event
 * listeners as EXCEPTION. Uncaught thread exceptions arrive wrapped with their thread, are
 * unwrapped, and reach handlers through their uncaught variant. The constructor can install
 * JVM-wide hooks and registers built-in handlers, critical classes and failure mappings; release
 * restores the saved uncaught handler.
 */
package org.torrirex.exception;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

public class ExceptionServiceImpl extends ExceptionService {
    private static Logger LOGGER = LoggerFactory.getLogger(ExceptionServiceImpl.class);
    private static final String AWT_EXCEPTION_HANDLER_PROPERTY = "sun.awt.exception.handler";
    /**
     * Shared zero-length result of getExceptionsAndClear. Having no elements, it can be handed to
     * every caller.
     */
    private static final ExceptionDetails[] EMPTY_ERROR_INFO_ARRAY = {};
    /**
     * Called for critical throwables; the default ends the process with exit status 100. Replace
     * it through setCriticalExceptionListener, which rejects null.
     */
    private CriticalExceptionHandler criticalExceptionListener = new DefaultCriticalExceptionHandler();
    /**
     * Copy-on-write lists let handlers, listeners and mappings be added or removed while another
     * thread iterates. An iteration in progress keeps seeing its snapshot.
     */
    private final List<ExceptionListenerPair> exceptionHandlers =
            new CopyOnWriteArrayList<ExceptionListenerPair>();
    private final List<ExceptionEventListener> exceptionEventListeners =
            new CopyOnWriteArrayList<ExceptionEventListener>();
    private final List<FailureTypeMapping> failureTypeMapping =
            new CopyOnWriteArrayList<FailureTypeMapping>();
    /**
     * Recorded unhandled exceptions. It is a plain ArrayList, so every access synchronizes on the
     * list itself.
     */
    private final List<ExceptionDetails> exceptions = new ArrayList<ExceptionDetails>();
    private final List<Class<? extends Throwable>> criticalExceptionClasses =
            new CopyOnWriteArrayList<Class<? extends Throwable>>();
    /**
     * Default uncaught handler found before this service installed its own, and restored by
     * release.
     */
    private Thread.UncaughtExceptionHandler prevUncaughtExceptionHandler;

    public ExceptionServiceImpl() {
        this(true);
    }

    /**
     * With false, no JVM-wide hooks are installed, but the built-in handlers, critical classes and
     * failure mappings are still registered.
     */
    public ExceptionServiceImpl(boolean enableExceptionTraps) {
        if (enableExceptionTraps) {
            initExceptionTraps();
        }

        // Registered first, so these two run before any handler added later for the same type.
        addExceptionHandler(AbortException.class, new AbortExceptionHandler());
        addExceptionHandler(InterruptedException.class, new InterruptedExceptionHandler());
        addCriticalExceptionClass(OutOfMemoryError.class);
        addCriticalExceptionClass(InternalError.class);


        // Several exception classes can map to one failure type, and isFailureOfType scans them
        // all.
        addFailureType(FailureType.CONNECTIVITY, ConnectException.class);
        addFailureType(FailureType.CONNECTIVITY, java.rmi.ConnectException.class);
        addFailureType(FailureType.CONNECTIVITY, NoRouteToHostException.class);
        addFailureType(FailureType.TIMEOUT, TimeoutException.class);
        addFailureType(FailureType.TIMEOUT, SocketTimeoutException.class);
    }

    /**
     * If no default handler existed before, or traps were disabled, nothing is restored and the
     * current default stays installed.
     */
    public void release() {
        if (prevUncaughtExceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(prevUncaughtExceptionHandler);
        }
    }

    private void initExceptionTraps() {
        // init AWT Exception handler
        String awtExceptionHandler = System.getProperty(AWT_EXCEPTION_HANDLER_PROPERTY);
        // The AWT property is only set when empty, so a hook configured elsewhere is kept and only
        // a warning is logged.
        if (awtExceptionHandler == null) {
            System
                    .setProperty(AWT_EXCEPTION_HANDLER_PROPERTY,
                            AWTExceptionHook.class.getName());
        } else {
            LOGGER.warn("AWT Exception Handler already initialized with " +
                    awtExceptionHandler);
        }

        // init Uncaught exception handler
        prevUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default is saved just above so release can put it back.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerImpl());
    }

    public CriticalExceptionHandler getCriticalExceptionListener() {
        return criticalExceptionListener;
    }

    public void setCriticalExceptionListener(CriticalExceptionHandler criticalExceptionListener) {
        ExceptionUtilities.validateIfNotNull(criticalExceptionListener, "criticalExceptionListener");
        this.criticalExceptionListener = criticalExceptionListener;
    }

    /**
     * Duplicates are kept, so one class added twice is checked twice.
     */
    public void addCriticalExceptionClass(Class<? extends Throwable> criticalExceptionClass) {
        ExceptionUtilities.validateIfNotNull(criticalExceptionClass, "criticalExceptionClass");
        this.criticalExceptionClasses.add(criticalExceptionClass);
    }

    /**
     * List.remove drops only the first matching entry when a class was added more than once.
     */
    public void removeCriticalExceptionClass(Class<? extends Throwable> criticalExceptionClass) {
        ExceptionUtilities.validateIfNotNull(criticalExceptionClass, "criticalExceptionClass");
        this.criticalExceptionClasses.remove(criticalExceptionClass);
    }

    public void addFailureType(FailureType failureType,
                               Class<? extends Throwable> exceptionClass) {
        ExceptionUtilities.validateIfNotNull(failureType, "failureType");
        ExceptionUtilities.validateIfNotNull(exceptionClass, "exceptionClass");
        this.failureTypeMapping.add(new FailureTypeMapping(failureType, exceptionClass));
    }

    /**
     * Returns true only when one mapping both matches the throwable and has the requested type.
     * Example: for a throwable matched only by the SocketTimeoutException mapping, TIMEOUT gives
     * true and CONNECTIVITY gives false.
     */
    public boolean isFailureOfType(Throwable throwable, FailureType failureType) {
        ExceptionUtilities.validateIfNotNull(throwable, "throwable");
        ExceptionUtilities.validateIfNotNull(failureType, "failureType");
        for (FailureTypeMapping typeMapping : failureTypeMapping) {
            if (ExceptionUtilities.containsTypeOf(throwable, typeMapping.getExeptionClass())) {
                if (failureType == typeMapping.getFailureType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks each registered critical class with containsTypeOf. An empty list means nothing is
     * critical.
     */
    public boolean isCriticalException(Throwable t) {
        for (Class<? extends Throwable> criticalException : criticalExceptionClasses) {
            if (ExceptionUtilities.containsTypeOf(t, criticalException)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleException(Throwable throwable) {
        return handleException(null, throwable);
    }

    public boolean handleUncaughtException(Thread thread, Throwable throwable) {
        // The thread travels inside the wrapper so handleException can unwrap it and call each
        // handler's uncaught variant.
        return handleException(null, new UncaughtExceptionWraperException(throwable, thread));
    }

    public boolean handleException(String message, Throwable throwable) {
        // Stays null for ordinary exceptions, which selects handleException on each handler
        // instead of handleUncaughtException.
        Thread thread = null;
        if (throwable == null) {
            LOGGER.error("Exception is NULL, cannot be handled.");
            return false;
        }

        // The critical check runs on the throwable as passed, before an uncaught wrapper is
        // opened, and bypasses registered handlers.
        if (isCriticalException(throwable)) {
            // Logged and recorded before the critical handler runs, since the default handler
            // exits the process.
            logAndNotify(message, throwable);
            criticalExceptionListener.handleException(throwable);
            return true;
        }

        if (throwable instanceof UncaughtExceptionWraperException) {
            UncaughtExceptionWraperException uncaughtException =
                    (UncaughtExceptionWraperException) throwable;
            // Replaces any caller message with one naming the thread. Handlers and logging then
            // see the wrapped cause, not the wrapper.
            message = "Uncaught exception in thread " + uncaughtException.getThread();
            throwable = uncaughtException.getCause();
            thread = uncaughtException.getThread();
            if (invokeExceptionHandlers(throwable, thread)) {
                return true;
            }
        } else if (invokeExceptionHandlers(throwable, thread)) {
            return true;
        }
        // Only reached when no handler claimed the throwable. Returning false tells the caller it
        // was merely logged and recorded.
        logAndNotify(message, throwable);
        return false;
    }

    /**
     * Any failure while logging or while a listener runs is caught here, so handleException does
     * not throw from its own reporting.
     */
    private void logAndNotify(String message, Throwable throwable) {
        try {
            LOGGER.error(ExceptionUtilities.extractMessage(message, throwable), throwable);
            reportError(message, throwable);
        } catch (Throwable newThrow) {
            handleInternalFailure(throwable, newThrow);
        }
    }

    /**
     * Last-resort path: if logging the internal failure also fails, all three throwables go to
     * standard error, newest first.
     */
    private void handleInternalFailure(Throwable throwable, Throwable internalThrown) {
        // Internal error, not much to do
        try {
            String text = "Internal error in exception manager : Original exception\n";
            text += ExceptionUtilities.extractMessage(null, throwable);
            LOGGER.error(text + ExceptionUtilities.getStackTrace(throwable), internalThrown);
        } catch (Throwable t) {
            // Something goes very bad
            System.err.println("Exception during logging an exception");
            System.err.println("Current exception : ");
            t.printStackTrace(System.err);
            System.err.println("Previous exception : ");
            internalThrown.printStackTrace(System.err);
            System.err.println("Original exception : ");
            throwable.printStackTrace(System.err);
        }
    }

    public void addExceptionHandler(Class<? extends Throwable> exceptionClass,
                                    ExceptionHandler handler) {
        ExceptionUtilities.validateIfNotNull(exceptionClass, "exceptionClass");
        ExceptionUtilities.validateIfNotNull(handler, "handler");
        exceptionHandlers.add(new ExceptionListenerPair(exceptionClass, handler));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Add exception handler : clazz=" + exceptionClass + ",handler=" + handler);
        }
    }

    public boolean hasExceptions() {
        synchronized (exceptions) {
            return exceptions.size() > 0;
        }
    }

    /**
     * Both steps run under the list lock, so CLEAR listeners run while other threads wait to
     * record exceptions. An out-of-range index is rejected by validateIfNotOutOfBonds before
     * remove.
     */
    public void clearException(int index) {
        synchronized (exceptions) {
            ExceptionUtilities.validateIfNotOutOfBonds(exceptions, index, "index");
            ExceptionDetails exceptionDetails = exceptions.remove(index);
            fireErrorListenerEvent(ExceptionEvent.Type.CLEAR, exceptionDetails);
        }
    }

    /**
     * Fires CLEAR_ALL even when the list was already empty, and listeners run under the list lock.
     */
    public void clearExceptions() {
        synchronized (exceptions) {
            exceptions.clear();
            fireErrorListenerEvent(ExceptionEvent.Type.CLEAR_ALL);
        }
    }

    public ExceptionDetails[] getExceptions() {
        // Returns a copy taken under the lock, so later changes to the list do not show in it.
        synchronized (exceptions) {
            return exceptions.toArray(new ExceptionDetails[exceptions.size()]);
        }
    }

    /**
     * Unlike clearExceptions, no CLEAR_ALL event is fired. Copying and emptying happen in one
     * locked step, so no record is lost between them.
     */
    public ExceptionDetails[] getExceptionsAndClear() {
        synchronized (exceptions) {
            if (exceptions.size() == 0) {
                return EMPTY_ERROR_INFO_ARRAY;
            }
            ExceptionDetails[] infos = exceptions
                    .toArray(new ExceptionDetails[exceptions.size()]);
            exceptions.clear();
            return infos;
        }
    }

    public void addExceptionEventListener(ExceptionEventListener exceptionEventListener) {
        ExceptionUtilities.validateIfNotNull(exceptionEventListener, "exceptionEventListener");
        this.exceptionEventListeners.add(exceptionEventListener);
    }

    public void removeExceptionEventListener(ExceptionEventListener exceptionEventListener) {
        ExceptionUtilities.validateIfNotNull(exceptionEventListener, "exceptionEventListener");
        this.exceptionEventListeners.remove(exceptionEventListener);
    }


    /**
     * Report the specified exception to clients.
     *
     * @param message message
     * @param thrown  exception thrown
     */
    private void reportError(String message, Throwable thrown) {
        reportError(ExceptionDetails.newExceptionDetails(message, thrown));
    }

    /**
     * Adds under the lock but fires outside it. A listener that throws leaves the record stored
     * and stops later listeners for this event.
     */
    private void reportError(ExceptionDetails info) {
        synchronized (exceptions) {
            this.exceptions.add(info);
        }
        fireErrorListenerEvent(ExceptionEvent.Type.EXCEPTION, info);
    }

    private void fireErrorListenerEvent(ExceptionEvent.Type type) {
        fireErrorListenerEvent(new ExceptionEvent(type, null));
    }

    private void fireErrorListenerEvent(ExceptionEvent.Type type, ExceptionDetails info) {
        fireErrorListenerEvent(new ExceptionEvent(type, info));
    }

    /**
     * Listeners are called in registration order on the calling thread. An exception from one
     * propagates to the caller.
     */
    private void fireErrorListenerEvent(ExceptionEvent event) {
        for (ExceptionEventListener eventListener : exceptionEventListeners) {
            eventListener.onEvent(event);
        }
    }

    /**
     * Walks handlers in registration order and stops at the first that returns true. A handler
     * that throws is reported through handleInternalFailure and counts as not handling, because
     * wasHandled keeps its false value. The next matching handler is then tried.
     */
    private boolean invokeExceptionHandlers(Throwable throwable, Thread thread) {
        // A null throwable counts as unhandled and falls through to logging.
        if (throwable == null) {
            return false;
        }
        boolean wasHandled = false;
        for (ExceptionListenerPair exceptionListener : exceptionHandlers) {

            Class<? extends Throwable> throwableClass = exceptionListener.getThrowableClass();
            if (!ExceptionUtilities.containsTypeOf(throwable, throwableClass)) {
                continue;
            }
            ExceptionHandler handler = exceptionListener.getExceptionHandler();

            LOGGER.debug("Handle exception '%s' with handler '%s", throwable.getClass(),
                    handler.getClass());
            try {
                // A non-null thread means the throwable came out of an uncaught wrapper.
                if (thread != null) {
                    wasHandled = handler.handleUncaughtException(thread, throwable);
                } else {
                    wasHandled = handler.handleException(throwable);
                }
                if (wasHandled) {
                    LOGGER.debug("Exception '%s' was handled with success by exception handler '%s",
                            throwable.getClass(), handler.getClass());
                }
            } catch (Throwable t) {
                handleInternalFailure(throwable, t);
            }
            if (wasHandled) {
                break;
            }
        }
        return wasHandled;
    }

    /**
     * The throwable hook for AWT.
     */
    private class AWTExceptionHook {
        /**
         * Sends throwables from the AWT hook to the enclosing service's handleException with a
         * fixed message.
         */
        public void handle(Throwable thrown) {
            handleException("Exception in EDT", thrown);
        }
    }

    private static class DefaultCriticalExceptionHandler implements CriticalExceptionHandler {
        public void handleException(Throwable thrown) {
            // Ends the JVM with exit status 100 without further logging; the throwable was logged
            // just before this call.
            System.exit(100);
        }
    }

    /**
     * Class definition for handler class to handle exception by clazz.
     * Its used internal only for class and handler association.
     */
    static class ExceptionListenerPair {

        /**
         * Throwable class.
         */
        private Class<? extends Throwable> throwableClass;

        /**
         * Listener for exception.
         */
        private ExceptionHandler exceptionHandler;

        /**
         * Constructor.
         *
         * @param throwableClass class
         * @param listener       handler callback for exception of class
         */
        ExceptionListenerPair(Class<? extends Throwable> throwableClass,
                              ExceptionHandler listener) {
            this.throwableClass = throwableClass;
            this.exceptionHandler = listener;
        }

        public Class<? extends Throwable> getThrowableClass() {
            return throwableClass;
        }

        public ExceptionHandler getExceptionHandler() {
            return exceptionHandler;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ExceptionListenerPair that = (ExceptionListenerPair) o;

            if (!exceptionHandler.equals(that.exceptionHandler)) {
                return false;
            }
            if (!throwableClass.equals(that.throwableClass)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two field hashes with the usual multiplier 31, consistent with equals.
            int result = throwableClass.hashCode();
            result = 31 * result + exceptionHandler.hashCode();
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ExceptionListenerPair");
            sb.append("{throwableClass=").append(throwableClass);
            sb.append(", callback=").append(exceptionHandler);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Claims every AbortException in both variants, so it is never logged or recorded as an error.
     */
    static class AbortExceptionHandler implements ExceptionHandler {
        public boolean handleUncaughtException(Thread thread, Throwable throwable) {
            return true;
        }

        public boolean handleException(Throwable throwable) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Abort silent current operation");
            }
            return true;
        }
    }

    static class InterruptedExceptionHandler implements ExceptionHandler {
        /**
         * Interruptions that escape a thread are claimed and logged at debug level only.
         */
        public boolean handleUncaughtException(Thread thread, Throwable throwable) {
            LOGGER.debug("Thread '%s' was interrupted", thread);
            return true;
        }

        public boolean handleException(Throwable throwable) {
            // Restores the interrupt flag, so code up the stack can still see the interruption. A
            // rethrow would not reach it: the handler loop takes it for a failing handler.
            Thread.currentThread().interrupt();
            return true;
        }
    }

    /**
     * Inner class so it can reach the enclosing service. The boolean result is dropped, because
     * the JVM callback returns nothing.
     */
    class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread t, Throwable e) {
            handleUncaughtException(t, e);
        }
    }

    /**
     * Immutable pair of failure type and exception class consulted by isFailureOfType.
     */
    static class FailureTypeMapping {
        private final FailureType failureType;
        private final Class<? extends Throwable> exeptionClass;

        FailureTypeMapping(FailureType failureType, Class<? extends Throwable> exeptionClass) {
            this.failureType = failureType;
            this.exeptionClass = exeptionClass;
        }

        public FailureType getFailureType() {
            return failureType;
        }

        public Class<? extends Throwable> getExeptionClass() {
            return exeptionClass;
        }

    }
}
