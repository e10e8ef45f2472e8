package org.torrirex.worker;

import java.util.List;

/**
 * Thread pool internal representation
 *
 */
public interface ThreadPool
{
	/**
	 * @return thread pool ID
	 */
	String getId();

	/**
	 * @return thread pool name
	 */
	String getName();

	/**
	 * Execute a worker
	 *
	 * @param worker worker to be executed
	 * @return the worker future
	 */
	<T> WorkerFuture<T> execute(Worker<T> worker);

	/**
	 * Shutdown pool
	 */
	void shutdown();

	/**
	 * Execute a shutdown now without trying to wait for completion
	 *
	 * @return list of Worker which were remaining in the queue
	 */
	List<Worker> shutdownNow();

	/**
	 * @return true if the thread pool is idle
	 */
	boolean isIdle();

	/**
	 * @return the number of workers queued
	 */
	int getQueuedWorkers();

	/**
	 * @return the number of workers running
	 */
	int getRunningWorkers();
}
