package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

/**
 * Lets callers read the worker's delay through its future.
 */
public interface ScheduledWorkerFuture<T> extends WorkerFuture<T>
{
	/**
	 * Returns the delay associated with this scheduled worker, in the given time unit.
	 *
	 * @param unit the time unit
	 * @return the delay
	 */
	long getDelay(TimeUnit unit);
}
