/*
 * Future shared by all runs of a delayed or scheduled worker, reading its delay from the worker
 * itself.
 */
package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

class ScheduledWorkerFutureImpl<T> extends WorkerFutureImpl<T> implements ScheduledWorkerFuture<T>
{
	public ScheduledWorkerFutureImpl(Worker<T> worker)
	{
		super(worker);
	}

	@Override
	public long getDelay(TimeUnit unit)
	{
		return ((DelayedWorker) getWorker()).getDelay(unit);
	}

	@Override
	protected int getLatchCount()
	{
		return 1;
	}
}
