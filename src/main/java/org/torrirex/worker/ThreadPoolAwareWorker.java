package org.torrirex.worker;

/**
 * Ignored when the worker is also a PrioritizableWorker. An unknown id raises WorkerException.
 */
public interface ThreadPoolAwareWorker<T> extends Worker<T>
{
	/**
	 * @return the thread pool ID to be used during worker execution
	 */
	String getThreadPool();
}
