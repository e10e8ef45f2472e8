/*
 * Drives the application's event service. An event type is bound to a listener interface and
 * method name and then fired without blocking. A named channel is fired in blocking mode, and its
 * listener's return value comes back to the caller. Each test binds a freshly started example
 * application to ApplicationContext and resets it afterwards.
 */
package org.torrirex.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventListener;
import java.util.EventObject;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;

class EventServiceTest {

	public static class PingEvent extends EventObject {
		public PingEvent(Object source) {
			super(source);
		}
	}

	public static class ChannelEvent extends EventObject {
		public ChannelEvent(Object source) {
			super(source);
		}
	}

	public interface PingListener extends EventListener {
		Object onPing(PingEvent event);
	}

	public interface ChannelListener extends EventListener {
		Object onMessage(ChannelEvent event);
	}

	private EventService events;

	@BeforeEach
	void application() throws Exception {
		ApplicationContext.setApplication(ExampleServer.start());
		events = ApplicationContext.getApplication().getService(EventService.class);
	}

	@AfterEach
	void reset() {
		ApplicationContext.reset();
	}

	@Test
	void nonBlockingFireReachesClassListeners() throws Exception {
		events.createEventType(PingEvent.class, PingListener.class, "onPing");
		// The count is 2 because the same listener is registered once for the source and once for
		// the whole event class. await succeeds only if both registrations are notified.
		CountDownLatch notified = new CountDownLatch(2);
		PingListener listener = event -> {
			notified.countDown();
			return null;
		};
		Object source = new Object();
		events.registerListener(listener, source, PingEvent.class);
		events.registerListener(listener, PingEvent.class);

		events.fireEvent(new PingEvent(source), FireMode.UNBLOCKING_MODE);
		// In unblocking mode the listener may run after fireEvent returns, hence the wait with a
		// one-second limit.
		assertTrue(notified.await(1, TimeUnit.SECONDS));
	}

	@Test
	void blockingFireOnAChannel() {
		events.createChannel("example.channel", ChannelEvent.class, ChannelListener.class, "onMessage");
		events.registerListener((ChannelListener) event -> "answer " + event.getSource(), "example.channel");
		// The listener returns "answer " plus the event source, so source "me" gives "answer me",
		// which fireEvent hands back.
		assertEquals("answer me", events.fireEvent(new ChannelEvent("me"), "example.channel"));
	}
}
