package org.torrirex.annotation;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * The annotation service allows interating with the components that were marked with annotations.
 */
public abstract class AnnotationService extends AbstractService {
    /**
     * Service id.
     */
    public static final String ID = "AnnotationService";

    /**
     * Returns the service instance.
     * @return Service.
     */
    public static AnnotationService getInstance() {
        // The lookup runs against the current thread's application, so it throws
        // ContextNotInitializedException on a thread without one. getService(ID) declares
        // ServiceNotFoundException when nothing is registered under ID. The cast fails if a
        // non-AnnotationService object is registered under ID.
        return (AnnotationService) ApplicationContext.getApplication()
                .getService(ID);
    }

    /**
     * Service id.
     */
    @Override
    public String getId() {
        return ID;
    }

    /**
     * Service class.
     */
    @Override
    public Class<? extends Service> getServiceClass() {
        // This reports the abstract type rather than the concrete subclass, so any implementation
        // is identified as AnnotationService.
        return AnnotationService.class;
    }

    /**
     * Adds an annotation listener.
     * <p>
     * <code>
     * AnnotationService.getInstance().addAnnotationEventListener(new AnnotationEventListener() {<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;public void handleAnnotation(AnnotationEvent event) {<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
     * });<br>
     * </code>
     *
     * @param listener Annotation listener.
     */
    public abstract void addAnnotationEventListener(AnnotationEventListener listener);

    /**
     * Removes an annotation listener.
     * <p>
     * <code>
     * AnnotationService.getInstance().removeAnnotationEventListener(listener);<br>
     * </code>
     *
     * @param listener Annotation listener to remove.
     */
    public abstract void removeAnnotationEventListener(AnnotationEventListener listener);

    /**
     * Processes a class to collect its annotations.
     *
     * @param object Class to process.
     */
    public abstract void process(Class<?> object);

    /**
     * Same a the <code>process</code> method but you can specify whether to process the super
     * classes and the implemented interfaces.
     *
     * @param object    Class to process.
     * @param recursive True to reflect on super classes and interfaces.
     * @see #process(Class)
     */
    public abstract void process(Class<?> object, boolean recursive);
}
