/*
 * Checks failure injection rules. A counter rule fires on every third check, and an interval rule
 * fires once its period has passed and then starts over. In the application, a registered rule
 * with a trigger factor throws FailureException and counts a monitor hit; activation, the factor
 * and the rule are undone in finally.
 */
package org.torrirex.failure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;
import org.torrirex.monitor.MonitorService;

class FailureServiceTest {

	@Test
	void rulesKeepTheirValueAfterFiring() throws Exception {
		FailureServiceImpl service = new FailureServiceImpl();
		FailureRule counter = service.registerCounterRule("counter", 3);
		StringBuilder fired = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// With a count of 3 the rule fires on the 3rd and 6th checks, giving "..F..F": it
			// starts counting again after firing.
			fired.append(counter.checkRule() ? 'F' : '.');
		}
		assertEquals("..F..F", fired.toString());

		FailureRule interval = service.registerIntervalRule("interval", 30);
		// 40 ms exceeds the 30 ms interval, so the next check fires.
		Thread.sleep(40);
		assertTrue(interval.checkRule());
		Thread.sleep(5);
		// Only 5 ms after firing, the new period has not passed.
		assertFalse(interval.checkRule());
	}

	@Test
	void failuresInjectedInTheApplication() throws Exception {
		Application application = ExampleServer.start();
		ApplicationContext.setApplication(application);
		FailureService failures = application.getService(FailureService.class);
		failures.registerCounterRule("example.save", 4);
		// With a count of 4 and a factor of 2, the test expects the first check to pass and the
		// second to throw.
		failures.setTriggerFactor(2);
		failures.setActive(true);
		try {
			failures.checkFailure("example.save");
			FailureException failure = assertThrows(FailureException.class, () -> failures.checkFailure("example.save", "boom"));
			// The message passed to checkFailure becomes the message of the failure's cause.
			assertEquals("boom", failure.getCause().getMessage());
			// The injected failure is counted as one hit on monitor example.save in group
			// failures.
			assertEquals(1, application.getService(MonitorService.class).getMonitor("failures", "example.save").getHits());
		} finally {
			failures.setActive(false);
			failures.setTriggerFactor(1);
			failures.unregisterRule("example.save");
			ApplicationContext.reset();
		}
	}
}
