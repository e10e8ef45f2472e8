package org.torrirex.worker;

/**
 * The priority selects the default pool, overriding ThreadPoolAwareWorker.
 */
public interface PrioritizableWorker<T> extends Worker<T>
{
	/**
	 * @return The priority of the worker
	 */
	Priority getPriority();
}
