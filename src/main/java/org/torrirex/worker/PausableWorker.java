package org.torrirex.worker;

/**
 * A scheduled tick that finds the worker paused does nothing.
 */
public interface PausableWorker<T> extends Worker<T>
{
	/**
	 * Pause the worker, please manage the synchronization if needed yourself!
	 */
	void pause();

	/**
	 * Resume the worker, please manage the synchronization if needed yourself!
	 */
	void resume();

	/**
	 * @return true if the worker is paused
	 */
	boolean isPaused();
}
