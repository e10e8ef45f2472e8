package org.torrirex.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.monitor.Monitor;
import org.torrirex.monitor.MonitorService;
import org.torrirex.utilities.CollectionUtilities;

/**
 * Annotation service simplifies the registration of components in the methods by annotating the
 * component so the service will take care of the creation of components.
 *
 * <p>
 * The service can reflect on the class super classes and interfaces, when requested or when the
 * class is annotated with {@link Recursive}. Use with care to avoid expensive analysis.</p>
 *
 * <h2>Delayed notification</h2>
 *
 * <p>
 * The service uses the waitUntilReady boolean to indicate if the service should wait until the
 * application is ready before executing the listeners. This is useful when handling objects that
 * have dependencies with other services or components in the application.</p>
 */
public class AnnotationServiceImpl extends AnnotationService {
    /**
     * Monitor to measure the time to resolve the annotations with the listener.
     */
    public final static String MONITOR_RESOLVE = "annotation.resolve";

    /**
     * Monitor to measure the toal time spent on the listener.
     */
    public final static String MONITOR_LISTENER = "annotation.listener";

    /**
     * Logger instance.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AnnotationServiceImpl.class);

    /**
     * Set to true to pospond the annotation listener until the application is ready. The default
     * value is false.
     */
    private boolean waitUntilReady = false;

    /**
     * Events postponed while the service waits until the application is ready.
     */
    private final List<AnnotationEvent> annotationEvents = CollectionUtilities.newList();

    /**
     * Annotation event listeners.
     */
    private final List<AnnotationEventListener> annotationEventListeners = CollectionUtilities.newConcurrentList();

    /**
     * Sets an annotation listener.
     *
     * @param listener Listener of the processed classes.
     */
    @Override
    public void addAnnotationEventListener(AnnotationEventListener listener) {
        // The list comes from newConcurrentList, and fireAnnotationEvent iterates it without
        // holding a lock on it.
        annotationEventListeners.add(listener);
    }

    /**
     * Removes an annotation listener.
     *
     * @param listener Listener of the processed classes.
     */
    @Override
    public void removeAnnotationEventListener(AnnotationEventListener listener) {
        annotationEventListeners.remove(listener);
    }

    /**
     * Process a class to collect the annotations. The annotations collected can be at class
     * level, field or methods.
     *
     * @param clazz Class to process.
     */
    @Override
    public void process(Class<?> clazz) {
        // This is non-recursive by default. A class annotated with Recursive still expands its
        // super classes and interfaces.
        process(clazz, false);
    }

    /**
     * Same as the <code>process</code> method but you can specify whether to process the super
     * classes and the implemented interfaces.
     *
     * @param clazz     Class to process.
     * @param recursive True to reflect on super classes and interfaces.
     * @see #process(Class)
     */
    @Override
    public void process(Class<?> clazz, boolean recursive) {
        // A null parent marks a top-level call. Only top-level events are fired or queued; nested
        // ones are merged into their parent.
        process(null, clazz, recursive);
    }

    /**
     * Returns if the service should wait until the application is ready before executing the
     * listeners.
     *
     * @return True if the notification is supposed to wait until the application is ready.
     */
    public boolean isWaitUntilReady() {
        // The flag is read under the same lock that setWaitUntilReady writes it, so a caller sees
        // the latest value from another thread.
        synchronized (annotationEvents) {
            return waitUntilReady;
        }
    }

    /**
     * If the flag is false, the postponed events are fired. True postpones future events.
     *
     * @param waitUntilReady Flag to config whether the service should wait until the application is
     *                       ready before executing the listeners.
     */
    public void setWaitUntilReady(boolean waitUntilReady) {
        // The flush happens under the lock, so a concurrent process call can neither fire ahead of
        // queued events nor add to the queue mid-flush. Queued events fire in arrival order.
        // Listeners run with the lock held. A listener that calls process on the same thread
        // re-enters the lock and fires at once, because the flag is already false. Setting true
        // only postpones later events.
        synchronized (annotationEvents) {
            this.waitUntilReady = waitUntilReady;
            if (!waitUntilReady) {
                for (AnnotationEvent annotationEvent : annotationEvents) {
                    fireAnnotationEvent(annotationEvent);
                }
                annotationEvents.clear();
            }
        }
    }

    /**
     * Fires the annotation event.
     *  @param event Event to fire.
     */
    protected void fireAnnotationEvent(AnnotationEvent event) {
        // Stopping in finally records the listener time even when a listener throws. A throwing
        // listener prevents the remaining listeners from seeing that event.
        Monitor monitor = MonitorService.getInstance().start(MONITOR_LISTENER);
        try {
            for (AnnotationEventListener annotationEventListener : annotationEventListeners) {
                annotationEventListener.handleAnnotation(event);
            }
        } finally {
            monitor.stop();
        }
    }


    /**
     * Main processing method.
     *
     * @param parentEvent Event related to its parent.
     * @param clazz       Class to process.
     * @param recursive   True to reflect on the super classes and interfaces.
     */
    protected void process(AnnotationEvent parentEvent, Class<?> clazz, boolean recursive) {
        // Scanning happens outside the lock. Only the fire-or-queue decision is synchronized, so
        // it is atomic with respect to setWaitUntilReady.
        AnnotationEvent event = doProcess(parentEvent, clazz, recursive);
        synchronized (annotationEvents) {
            if (!waitUntilReady) {
                fireAnnotationEvent(event);
            } else {
                annotationEvents.add(event);
            }
        }
    }

    /**
     * Scans the class and, if required, its super classes and interfaces.
     *
     * @param parentEvent Event related to its parent.
     * @param clazz       Class to process.
     * @param recursive   True to reflect on the super classes and interfaces.
     */
    private AnnotationEvent doProcess(AnnotationEvent parentEvent,
                                      Class<?> clazz, boolean recursive) {
        AnnotationEvent annotationEvent;

        // MONITOR_RESOLVE times only this class's own scan. Each nested doProcess call starts its
        // own measurement.
        Monitor monitor = MonitorService.getInstance().start(MONITOR_RESOLVE);
        try {
            annotationEvent = scanClass(clazz);
        } finally {
            monitor.stop();
        }

        //reflect the super classes and the interfaces
        if (recursive || annotationEvent.hasClassAnnotation(Recursive.class)) {
            // Recursive is checked on this class's own annotations before any super type is
            // merged. A super class or interface carrying Recursive expands only its own
            // ancestors.
            if (clazz.getSuperclass() != null) {
                doProcess(annotationEvent, clazz.getSuperclass(), recursive);
            }

            Class<?>[] interfaces = clazz.getInterfaces();
            // Interfaces have no super class, so only their super-interfaces are walked. An
            // interface reachable by several paths is scanned once per path.
            for (Class interfaceType : interfaces) {
                doProcess(annotationEvent, interfaceType, recursive);
            }
        }

        //sets the annotation data to the parent event
        if (parentEvent != null) {
            // A child is merged only after its own subtree has been merged into it. The top-level
            // event therefore aggregates the whole hierarchy.
            parentEvent.addAnnotations(annotationEvent);
        }

        return annotationEvent;
    }

    /**
     * Scans a class for the annotations.
     *
     * @param clazz Class to scan.
     * @return The annotation event with the annotation data in the field and methods.
     */
    private AnnotationEvent scanClass(Class<?> clazz) {
        //getting class information, static members are skipped
        Field[] declaredFields = clazz.getDeclaredFields();
        // getDeclaredFields includes private fields but not inherited ones. Inherited fields
        // appear only through the recursive walk.
        final List<AnnotationEvent.FieldAnnotation> fieldAnnotations =
                new ArrayList<AnnotationEvent.FieldAnnotation>(declaredFields.length);
        for (Field field : declaredFields) {
            if ((Modifier.STATIC & field.getModifiers()) == 0) {
                final Annotation[] ann = field.getAnnotations();
                // Members with no annotations are left out, so the lists hold only annotated
                // members.
                if (ann.length > 0) {
                    fieldAnnotations.add(new AnnotationEvent.FieldAnnotation(ann, field));
                }
            }
        }

        Method[] declaredMethods = clazz.getDeclaredMethods();
        final List<AnnotationEvent.MethodAnnotation> methodAnnotations =
                new ArrayList<AnnotationEvent.MethodAnnotation>(declaredFields.length);
        for (Method method : declaredMethods) {
            // Static methods are skipped, matching the field rule above. Inherited methods
            // likewise arrive only through recursion.
            if ((Modifier.STATIC & method.getModifiers()) == 0) {
                final Annotation[] ann = method.getAnnotations();
                if (ann.length > 0) {
                    methodAnnotations.add(new AnnotationEvent.MethodAnnotation(ann, method));
                }
            }
        }

        // Class annotations come from getAnnotations, which includes @Inherited ones from super
        // classes. Fields and methods cover only declared members.
        return new AnnotationEvent(this, clazz, clazz.getAnnotations(),
                fieldAnnotations, methodAnnotations);
    }
}
