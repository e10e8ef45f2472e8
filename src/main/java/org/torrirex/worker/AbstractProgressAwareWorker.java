/*
 * Holds a worker's progress as a value between a minimum and a maximum, 0 to 100 by default. After
 * each change it reports an ON_PROGRESS event through the worker service singleton, passing the
 * calling thread. Each setter validates the new value or bound against the others before storing
 * it.
 */
package org.torrirex.worker;

import org.torrirex.utilities.ArgumentUtilities;

public abstract class AbstractProgressAwareWorker<T> implements ProgressAwareWorker<T>
{
	private volatile int value;

	private volatile int minimum;

	private volatile int maximum;

	protected AbstractProgressAwareWorker()
	{
		this(0, 100);
	}

	protected AbstractProgressAwareWorker(int minimum, int maximum)
	{
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = minimum;

		ArgumentUtilities.validateIfLessThat(minimum, maximum, "minimum");
	}

	@Override
	public final int getValue()
	{
		return value;
	}

	@Override
	public final int getMinimum()
	{
		return minimum;
	}

	@Override
	public final int getMaximum()
	{
		return maximum;
	}

	public final void setValue(int value)
	{
		ArgumentUtilities.validateIfWithinInterval(value, minimum, maximum, "value");
		this.value = value;
		fireOnProgressEvent();
	}

	public final void setMinimum(int minimum)
	{
		ArgumentUtilities.validateIfLessThat(minimum, maximum, "minimum");
		this.minimum = minimum;
		fireOnProgressEvent();
	}

	public final void setMaximum(int maximum)
	{
		ArgumentUtilities.validateIfGreaterThat(maximum, minimum, "maximum");
		this.maximum = maximum;
		fireOnProgressEvent();
	}

	/**
	 * Clamps the increment at maximum, so at the top (value 100 with maximum 100) it sets 100
	 * again and still fires an event.
	 */
	public final void stepIt()
	{
		int tmpValue = value;
		tmpValue++;
		if (tmpValue > maximum)
		{
			tmpValue = maximum;
		}
		setValue(tmpValue);
	}

	private void fireOnProgressEvent()
	{
		WorkerServiceImpl workerService = (WorkerServiceImpl) WorkerService.getInstance();
		workerService.fireEvent(WorkerEvent.Type.ON_PROGRESS, this, Thread.currentThread());
	}
}
