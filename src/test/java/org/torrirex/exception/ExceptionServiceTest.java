/*
 * Checks the exception service of a started example application. A handler registered for
 * UnsupportedOperationException consumes it with no event. An unhandled exception is recorded with
 * its message and reported to listeners, and an interrupt is absorbed without a report. A failure
 * is classified by the exception found in its cause chain, and the listener is removed in finally
 * so it does not stay on the service.
 */
package org.torrirex.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.impl.AbstractApplication;

class ExceptionServiceTest {

	@Test
	void handlersListenersDetailsAndFailureTypes() throws Exception {
		ExceptionServiceImpl service = ((AbstractApplication) ExampleServer.start()).getExceptionService();
		List<Throwable> handled = new CopyOnWriteArrayList<>();
		service.addExceptionHandler(UnsupportedOperationException.class, new ExceptionHandler() {
			public boolean handleException(Throwable throwable) {
				return handled.add(throwable);
			}

			public boolean handleUncaughtException(Thread thread, Throwable throwable) {
				return false;
			}
		});
		List<ExceptionEvent> events = new CopyOnWriteArrayList<>();
		ExceptionEventListener listener = events::add;
		service.addExceptionEventListener(listener);
		try {
			UnsupportedOperationException known = new UnsupportedOperationException("known");
			// The handler returns the result of List.add, which is true, so the service counts the
			// exception as handled and fires no event.
			assertTrue(service.handleException(known));
			assertEquals(List.of(known), handled);
			assertTrue(events.isEmpty());

			// No handler covers IllegalStateException, so it is unhandled: one event is fired, and
			// the message given here appears in the last entry of getExceptions.
			assertFalse(service.handleException("save failed", new IllegalStateException("unknown")));
			assertEquals(1, events.size());
			ExceptionDetails[] details = service.getExceptions();
			assertEquals("save failed", details[details.length - 1].getMessage());

			// an interrupt is handled: the thread stays interrupted, nothing is reported
			assertTrue(service.handleException(new InterruptedException()));
			// Thread.interrupted() also clears the flag, so the test thread is not left
			// interrupted.
			assertTrue(Thread.interrupted());
			assertEquals(1, events.size());

			// The timeout is one level down as the cause, and it must still be classified as
			// TIMEOUT and not as CONNECTIVITY.
			Exception timeout = new RuntimeException(new SocketTimeoutException());
			assertTrue(service.isFailureOfType(timeout, FailureType.TIMEOUT));
			assertFalse(service.isFailureOfType(timeout, FailureType.CONNECTIVITY));
		} finally {
			service.removeExceptionEventListener(listener);
		}
	}
}
