/*
 * Exercises the worker service in two ways: directly through a WorkerServiceImpl built with null,
 * and through the service of an application started by ExampleServer. Together the tests cover
 * retries, one-shot, periodic and delayed schedules with cancellation, a pluggable work engine,
 * returning queued workers from shutdownNow, and progress stepping. Every direct test gets a fresh
 * service, which @AfterEach shuts down.
 */
package org.torrirex.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;

class WorkerServiceTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so no state is
	 * shared between tests.
	 */
	private final WorkerServiceImpl service = new WorkerServiceImpl(null);

	@AfterEach
	void shutdown() {
		// Stops the service's threads and schedules so they do not keep running into the next
		// test.
		service.doShutdown();
	}

	/**
	 * Each run increments the shared counter and returns the new count, so a result tells which
	 * run produced it.
	 */
	private static Worker<Integer> counter(AtomicInteger runs) {
		return new Worker<Integer>() {
			public String getName() {
				return "counter";
			}

			public Integer execute() {
				return runs.incrementAndGet();
			}
		};
	}

	@Test
	void retriableWorkerIsRetried() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		RetriableWorker<Integer> worker = new RetriableWorker<Integer>() {
			public String getName() {
				return "retry";
			}

			public Integer execute() {
				// Calls 1 and 2 throw and call 3 returns 3. A result of 3 therefore proves that
				// one execute retried twice, since isRetryable accepts every exception.
				if (calls.incrementAndGet() < 3) {
					throw new IllegalStateException("fails twice");
				}
				return calls.get();
			}

			public boolean isRetryable(Exception e) {
				return true;
			}
		};
		assertEquals(3, service.execute(worker).get(1, TimeUnit.SECONDS));
	}

	@Test
	void schedules() throws Exception {
		// a period of 0 means no period: one run
		AtomicInteger once = new AtomicInteger();
		// A delay of 0 with a period of 0 runs the worker once, giving 1.
		assertEquals(1, service.execute(counter(once), 0, 0, TimeUnit.MILLISECONDS).get(1, TimeUnit.SECONDS));

		// cancelling the future stops the schedule
		AtomicInteger runs = new AtomicInteger();
		ScheduledWorkerFuture<Integer> future = service.execute(counter(runs), 0, 10, TimeUnit.MILLISECONDS);
		// Waiting for the first result before cancelling ensures at least one run has happened.
		future.get(1, TimeUnit.SECONDS);
		future.cancel(false);
		// The 40 ms wait lets a run already in progress finish before the baseline is read. The
		// next 60 ms, six periods, must add no runs.
		Thread.sleep(40);
		int afterCancel = runs.get();
		Thread.sleep(60);
		assertEquals(afterCancel, runs.get());
		// once is still 1, so the zero-period schedule never repeated.
		assertEquals(1, once.get());

		// a delayed worker's future before its run: not done, times out, and a cancel releases get
		ScheduledWorkerFuture<Integer> delayed = service.execute(counter(once), 1500, TimeUnit.MILLISECONDS);
		assertFalse(delayed.isDone());
		assertThrows(TimeoutException.class, () -> delayed.get(200, TimeUnit.MILLISECONDS));
		delayed.cancel(false);
		// After cancel, both the timed and the untimed get throw CancellationException instead of
		// waiting.
		assertThrows(CancellationException.class, () -> delayed.get(200, TimeUnit.MILLISECONDS));
		assertThrows(CancellationException.class, () -> delayed.get());
	}

	@Test
	void addedWorkEngineIsChosen() {
		AtomicInteger handled = new AtomicInteger();
		// The engine claims every worker and counts its calls. A count of 1 shows that execute
		// passed the worker to the added engine, which returns null since only the delegation is
		// checked.
		service.addWorkEngine(new WorkerExecutor() {
			public <T> boolean canHandlerWorker(Worker<T> worker) {
				return true;
			}

			public <T> WorkerFuture<T> execute(Worker<T> worker) {
				handled.incrementAndGet();
				return null;
			}

			public <T> WorkerFuture<T> execute(Worker<T> worker, String threadPool) {
				return execute(worker);
			}

			public void shutdown() {
			}
		});
		service.execute(counter(new AtomicInteger()));
		assertEquals(1, handled.get());
	}

	@Test
	void shutdownNowReturnsQueuedWorkers() {
		// The test expects the two blocking workers to occupy this pool so that the third one
		// stays queued.
		ThreadPool pool = service.registerThreadPool("example.pool", "example", Priority.NORM, 2, 10);
		CountDownLatch release = new CountDownLatch(1);
		Worker<Object> blocking = new Worker<Object>() {
			public String getName() {
				return "blocking";
			}

			public Object execute() throws Exception {
				// Waits up to one second on a latch that is never counted down, keeping the thread
				// busy while shutdownNow runs.
				return release.await(1, TimeUnit.SECONDS);
			}
		};
		service.execute(blocking, "example.pool");
		service.execute(blocking, "example.pool");
		Worker<Integer> queued = counter(new AtomicInteger());
		service.execute(queued, "example.pool");

		// shutdownNow returns the workers that never started, which here is only the queued
		// counter instance.
		List<Worker> left = pool.shutdownNow();
		assertEquals(1, left.size());
		assertSame(queued, left.get(0));
	}

	@Test
	void progressStartsAtTheMinimum() throws Exception {
		AbstractProgressAwareWorker<Object> worker = new AbstractProgressAwareWorker<Object>(5, 10) {
			public String getName() {
				return "progress";
			}

			public Object execute() {
				return null;
			}
		};
		// Before any step the value equals the minimum passed first to the constructor.
		assertEquals(5, worker.getValue());
		// stepIt runs with an application set in ApplicationContext. The finally reset keeps that
		// application from leaking into later tests, and the step raises 5 to 6.
		ApplicationContext.setApplication(ExampleServer.start());
		try {
			worker.stepIt();
		} finally {
			ApplicationContext.reset();
		}
		assertEquals(6, worker.getValue());
	}

	@Test
	void workersOfTheApplication() throws Exception {
		// This service belongs to the started application rather than the field, so @AfterEach
		// does not shut it down.
		WorkerService workers = ExampleServer.start().getService(WorkerService.class);
		assertEquals("done", workers.execute(() -> "done").get(1, TimeUnit.SECONDS));

		AtomicInteger runs = new AtomicInteger();
		ScheduledWorkerFuture<Integer> periodic = workers.execute(counter(runs), 10, 10, TimeUnit.MILLISECONDS);
		// Polls every 10 ms for about one second at most and stops as soon as three runs are seen,
		// instead of sleeping a fixed time.
		for (int i = 0; i < 100 && runs.get() < 3; i++) {
			Thread.sleep(10);
		}
		// Cancelled so the periodic worker stops, since nothing else here ends this schedule.
		periodic.cancel(false);
		assertTrue(runs.get() >= 3);
	}
}
