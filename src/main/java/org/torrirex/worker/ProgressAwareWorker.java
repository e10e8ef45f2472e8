package org.torrirex.worker;

/**
 * A progress aware worker add progress information on an entire worker. If will
 * be called every time the worker notifies a progress
 *
 */
public interface ProgressAwareWorker<T> extends Worker<T>
{
	/**
	 * @return Get the current progress value
	 */
	int getValue();

	/**
	 * @return Get the minimal progress value
	 */
	int getMinimum();

	/**
	 * @return get the maximal progress value
	 */
	int getMaximum();
}
