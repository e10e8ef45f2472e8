package org.torrirex.exception;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Found by ID; getServiceClass returns this abstract class, not the implementation.
 */
public abstract class ExceptionService extends AbstractService {
    public static final String ID = "ExceptionService";

    public static ExceptionService getInstance() {
        // Throws ClassCastException if the service registered under ID is not an ExceptionService.
        return (ExceptionService) ApplicationContext.getApplication().getService(ID);
    }

    public String getId() {
        return ID;
    }

    public Class<? extends Service> getServiceClass() {
        return ExceptionService.class;
    }

    /**
     * Handle an exception.
     *
     * @param throwable exception
     * @return true if exception was handled
     */
    public abstract boolean handleException(Throwable throwable);

    /**
     * The thread is passed on so handlers get their uncaught-exception callback.
     */
    public abstract boolean handleUncaughtException(Thread thread, Throwable throwable);

    public abstract boolean handleException(String message, Throwable throwable);

    /**
     * You can register your exception handler for exceptions you can you know how to handle. The
     * order of invoking exception handler is same as order they was registered/added.
     *
     * @param exceptionClass exception class
     * @param handler        an {@link org.torrirex.exception.ExceptionHandler}
     */
    public abstract void addExceptionHandler(Class<? extends Throwable> exceptionClass,
                                             ExceptionHandler handler);
}
