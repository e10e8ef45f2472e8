/*
 * Checks two paths for one annotated nested class. Processing it through the started example
 * application's annotation service must hand a registered listener an event carrying the class
 * annotation and the annotated method. The class scanner must also find the class when it searches
 * this package.
 */
package org.torrirex.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;

class AnnotationServiceTest {

	@Annotated
	static class Marked {
		@Deprecated
		void old() {
		}
	}

	// processing to listeners and scanning

	@Test
	void processedClassReachesListenersAndScanner() throws Exception {
		// The context has to hold the shared application before the service is looked up; the
		// finally block resets it so later tests start clean.
		ApplicationContext.setApplication(ExampleServer.start());
		AnnotationService annotations = ApplicationContext.getApplication().getService(AnnotationService.class);
		List<AnnotationEvent> events = new ArrayList<>();
		AnnotationEventListener listener = events::add;
		annotations.addAnnotationEventListener(listener);
		try {
			annotations.process(Marked.class);
		} finally {
			// The listener is removed before any assertion runs, so it never stays registered on
			// the shared application, even when processing throws.
			annotations.removeAnnotationEventListener(listener);
			ApplicationContext.reset();
		}
		assertTrue(events.get(0).hasClassAnnotation(Annotated.class));
		assertEquals("old", events.get(0).getMethodAnnotations().iterator().next().getName());
		assertTrue(new AnnotatedClassScanner(Annotated.class).scan(new String[] {"org.torrirex.annotation"}).contains(Marked.class));
	}
}
