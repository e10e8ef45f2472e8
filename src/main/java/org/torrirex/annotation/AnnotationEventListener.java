package org.torrirex.annotation;

import java.util.EventListener;

/**
 * Annotation event listener.
 */
public interface AnnotationEventListener extends EventListener {
    /**
     * Called by the annotation service when a class has been processed.
     * @param event Annotaion event information.
     */
    void handleAnnotation(AnnotationEvent event);
}
