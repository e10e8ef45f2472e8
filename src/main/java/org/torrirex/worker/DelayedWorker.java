package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

/**
 * Execute a runnable only after the delay. You can check if the worker was canceled.
 *
 */
public interface DelayedWorker<T> extends Worker<T>
{
	/**
	 * 1 second
	 */
	int SECOND = 1000;

	/**
	 * 1 minute
	 */
	int MINUTE = 60 * SECOND;

	/**
	 * 1 hour
	 */
	int HOUR = 60 * MINUTE;

	/**
	 * 1 day = 86,400,000 milliseconds
	 */
	int DAY = 24 * HOUR;

	/**
	 * Returns the delay associated with this object, in the given time unit.
	 *
	 * @param unit the time unit
	 * @return the delay
	 */
	long getDelay(TimeUnit unit);

	/**
	 * Returns <tt>true</tt> if the delayed worker has been canceled.
	 *
	 * @return true is the delayed worker has been canceled
	 */
	boolean isCancelled();
}
