/*
 * Checks monitors and statistics: hits and cancels, the standard deviation of durations, group
 * minima, state saved to and restored from a storage folder, and statistic values collected and
 * read back at a chosen resolution. Long durations are produced without waiting. startedSecondsAgo
 * uses reflection to move back the start time of the current thread's innermost open monitor. Each
 * such start is therefore followed by startedSecondsAgo before its stop.
 */
package org.torrirex.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;
import org.torrirex.monitor.Statistic.Measurement;
import org.torrirex.utilities.collections.ArrayStack;

class MonitorServiceTest {

	/**
	 * A new service for each test, since JUnit builds a new test instance per method.
	 */
	private final MonitorServiceImpl service = new MonitorServiceImpl();

	/**
	 * Moves the start of the innermost open monitor of this thread back by the given seconds.
	 */
	@SuppressWarnings("unchecked")
	private static void startedSecondsAgo(long seconds) throws Exception {
		// MONITORS_STATE is a static ThreadLocal stack of monitor states; peek takes its top.
		Field states = MonitorImpl.class.getDeclaredField("MONITORS_STATE");
		states.setAccessible(true);
		Object state = ((ThreadLocal<ArrayStack<Object>>) states.get(null)).get().peek();
		Field startTime = MonitorImpl.MonitorState.class.getDeclaredField("startTime");
		startTime.setAccessible(true);
		// Moving the start back by the given seconds in nanoseconds makes the coming stop measure
		// about that long.
		startTime.setLong(state, System.nanoTime() - seconds * 1_000_000_000L);
	}

	@Test
	void monitorCountsAndDeviation() throws Exception {
		Monitor cancelled = service.start("g", "cancelled");
		cancelled.cancel();
		// A cancelled monitor records no hit.
		assertEquals(0, cancelled.getHits());

		// a cancel in an inactive group leaves the enclosing start alone
		service.getMonitorGroup("off").setActive(false);
		Monitor outer = service.start("g", "outer");
		service.start("off", "inner").cancel();
		outer.stop();
		// One hit and a valid state show that the inner cancel left outer's open start intact.
		assertEquals(1, outer.getHits());
		assertTrue(outer.isValid());

		Monitor monitor = service.start("g", "long");
		startedSecondsAgo(5);
		monitor.stop();
		// Same group and name, so the next stop on monitor ends this new run and adds its
		// duration.
		service.start("g", "long");
		startedSecondsAgo(4);
		monitor.stop();
		// durations of 5 s and 4 s: sample deviation sqrt(0.5) s
		assertEquals(Math.sqrt(0.5) * 1e9, monitor.getStdDev(), 1e7);

		// 4 s over two units, then 5 s: units of 2, 2 and 5 s, sample deviation sqrt(3) s
		Monitor batch = service.start("g", "batch");
		startedSecondsAgo(4);
		// stop(2) divides the run over two units.
		batch.stop(2);
		service.start("g", "batch");
		startedSecondsAgo(5);
		batch.stop();
		assertEquals(Math.sqrt(3) * 1e9, batch.getStdDev(), 1e7);

		// many long stops that differ little keep the deviation to the nanosecond
		Monitor close = service.getMonitor("g", "close");
		double[] durations = new double[20];
		for (int i = 0; i < durations.length; i++) {
			service.start("g", "close");
			startedSecondsAgo(100 + i % 2);
			close.stop();
			// getDuration gives the last stop's duration, which is used to compute the expected
			// deviation.
			durations[i] = ((MonitorImpl) close).getDuration();
		}
		double mean = Arrays.stream(durations).average().getAsDouble();
		double squares = Arrays.stream(durations).map(d -> (d - mean) * (d - mean)).sum();
		// Sample deviation divides by n - 1 = 19. The mean is 100.5 s and each duration is 0.5 s
		// away, so sqrt(20 * 0.25 / 19) is about 0.513 s, checked to within 1000 ns.
		assertEquals(Math.sqrt(squares / (durations.length - 1)), close.getStdDev(), 1000);
	}

	@Test
	void groupMinimumOfSlowMonitors() throws Exception {
		Monitor monitor = service.start("slow", "m");
		startedSecondsAgo(3);
		monitor.stop();
		// With a single 3 s stop, the group minimum must equal the monitor's own minimum.
		assertEquals(monitor.getMinimum(), service.getMonitorGroup("slow").getMinimum());
	}

	@Test
	void stateSavedWithFewerRangeLimitsIsRestored(@TempDir File storage) throws Exception {
		service.setStorageFolder(storage);
		((MonitorGroupImpl) service.getMonitorGroup("few")).setRangeLimits(new long[] { 1_000_000_000L });
		service.start("few", "m").stop();
		// Written to the temporary folder so that a second service on the same folder can read it.
		service.saveState();
		MonitorServiceImpl restored = new MonitorServiceImpl();
		restored.setStorageFolder(storage);
		Monitor monitor = restored.start("few", "m");
		startedSecondsAgo(5);
		monitor.stop();
		// The restored hit plus a 5 s stop beyond the only limit must give 2 hits.
		assertEquals(2, monitor.getHits());
	}

	@Test
	void statisticValuesAreReadBack(@TempDir File storage) {
		service.setStorageFolder(storage);
		// The collector is null, so values come only from collectValue below.
		service.registerStatisticGroup("group", StatisticType.ABSOLUTE, 10, null);
		StatisticImpl statistic = (StatisticImpl) service.getStatistic("group", "s");
		long start = 1_000_000L;
		for (int i = 0; i < 10; i++) {
			// Values 0 to 9 are collected 10 ms apart from time 1,000,000.
			statistic.collectValue(start + 10 * i, i, StatisticType.ABSOLUTE);
		}

		// The start date is the time of the first collected value.
		assertEquals(start, statistic.getStartDate().getTime());
		// a resolution of 20 ms keeps one value in two
		assertArrayEquals(new float[] { 3, 5, 7 }, values(statistic.getValues(start + 30, 20, 3)));
		// The last two at 20 ms end with the final value 9, giving 7 and 9.
		assertArrayEquals(new float[] { 7, 9 }, values(statistic.getLastValues(20, 2)));

		// a statistic of a group measures its first time percentage from its creation
		service.registerStatisticGroup("percent", StatisticType.TIME_PERCENTAGE, 10, null);
		StatisticImpl percent = (StatisticImpl) service.getStatistic("percent", "s");
		// The expected 10 matches 1000 over the 10,000 ms between now and the collection time, as
		// a percentage.
		percent.collectValue(System.currentTimeMillis() + 10_000, 1000, StatisticType.TIME_PERCENTAGE);
		assertArrayEquals(new float[] { 10 }, values(percent.getLastValues(1)));
	}

	@Test
	void monitorsAndStatisticsOfTheApplication() throws Exception {
		Application application = ExampleServer.start();
		ApplicationContext.setApplication(application);
		try {
			MonitorServiceImpl monitors = (MonitorServiceImpl) application.getService(MonitorService.class);
			monitors.start("example.requests", "timed").stop();
			assertEquals(1, monitors.getMonitor("example.requests", "timed").getHits());
			assertTrue(monitors.export().contains("timed"));
			monitors.saveState();
			MonitorServiceImpl restored = new MonitorServiceImpl();
			restored.setStorageFolder(monitors.getStorageFolder());
			// A new service on the same storage folder reads the saved hit back.
			assertEquals(1, restored.getMonitor("example.requests", "timed").getHits());

			// Every statistic in the group gets the value 7 from this collector.
			monitors.registerStatisticGroup("example.requests", StatisticType.ABSOLUTE, 20, new StatisticGroupDataCollector() {
				public void start() {
				}

				public float getValue(String statisticId) {
					return 7;
				}

				public void stop() {
				}
			});
			Statistic statistic = monitors.getStatistic("example.requests", "sampled");
			// Polls up to 100 times, 10 ms apart, until at least three values are sampled, so the
			// last two exist.
			for (int i = 0; i < 100 && statistic.getCount() < 3; i++) {
				Thread.sleep(10);
			}
			assertArrayEquals(new float[] { 7, 7 }, values(statistic.getLastValues(20, 2)));
			// The file name is built from group example.requests and id sampled, with the dot
			// turned into an underscore.
			assertTrue(new File(monitors.getStorageFolder(), "statistic_example_requests_sampled").length() > 0);
		} finally {
			ApplicationContext.reset();
		}
	}

	/**
	 * Takes the value of each measurement in order, so arrays of values can be compared directly.
	 */
	private static float[] values(Measurement[] measurements) {
		float[] values = new float[measurements.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = measurements[i].getValue();
		}
		return values;
	}
}
