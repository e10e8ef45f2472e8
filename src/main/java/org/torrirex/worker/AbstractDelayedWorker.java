package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * Base for delayed workers. The delay is kept only in milliseconds, and getDelay converts from
 * that stored value.
 */
public abstract class AbstractDelayedWorker<T> implements DelayedWorker<T>
{

	private volatile boolean cancelled;

	private volatile long delay;

	/**
	 * Construct a worker with a specified delay
	 *
	 * @param delay the delay
	 * @param unit  the time unit
	 */
	public AbstractDelayedWorker(long delay, TimeUnit unit)
	{
		setDelay(delay, unit);
	}

	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}

	protected void cancel()
	{
		this.cancelled = true;
	}

	@Override
	public long getDelay(TimeUnit unit)
	{
		// Precision below a millisecond is lost when the delay is set. For example, 1500
		// microseconds reads back as 1 millisecond.
		return unit.convert(delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Set a new delay
	 *
	 * @param delay the delay
	 * @param unit  the time unit
	 */
	public void setDelay(long delay, TimeUnit unit)
	{
		ArgumentUtilities.validateIfNotNull(unit, "unit");
		ArgumentUtilities.validateIfGreaterThat(delay, 0L, "delay");

		// storing in millisecond
		this.delay = TimeUnit.MILLISECONDS.convert(delay, unit);
	}

}
