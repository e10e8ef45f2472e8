package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

/**
 * Runs first after the delay, then again every period.
 */
public interface ScheduledWorker<T> extends DelayedWorker<T>
{
	/**
	 * Invoked when an execution is launched.
	 */
	void initialize();

	/**
	 * Returns the repeat period
	 *
	 * @param unit the time unit
	 * @return the repeat period
	 */
	long getPeriod(TimeUnit unit);
}
