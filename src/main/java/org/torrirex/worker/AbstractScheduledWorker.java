package org.torrirex.worker;

import java.util.concurrent.TimeUnit;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * Adds a repeat period to the delayed worker. Like the delay, the period is stored in
 * milliseconds.
 */
public abstract class AbstractScheduledWorker<T> extends AbstractDelayedWorker<T> implements ScheduledWorker<T>
{
	private volatile long period;

	/**
	 * Construct a scheduled worker.
	 *
	 * @param delay  the initial delay
	 * @param period the period
	 * @param unit   the time unit
	 */
	protected AbstractScheduledWorker(long delay, long period, TimeUnit unit)
	{
		// The delay is validated first, then the period. The same unit applies to both values.
		super(delay, unit);
		setPeriod(period, unit);
	}

	/**
	 * Invoked when a first execution is launched.
	 */
	@Override
	public void initialize()
	{
		// Override to catch internal initialization
	}

	@Override
	public long getPeriod(TimeUnit unit)
	{
		return unit.convert(period, TimeUnit.MILLISECONDS);
	}

	/**
	 * Set a new execution period.
	 *
	 * @param period the period
	 * @param unit   the time unit
	 */
	public void setPeriod(long period, TimeUnit unit)
	{
		ArgumentUtilities.validateIfNotNull(unit, "unit");
		ArgumentUtilities.validateIfGreaterThat(period, 0L, "period");

		// storing in millisecond
		this.period = TimeUnit.MILLISECONDS.convert(period, unit);
	}
}
