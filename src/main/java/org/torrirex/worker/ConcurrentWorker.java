package org.torrirex.worker;

/**
 * This marker interface indicates that a worker can be ran more that one time concurrently.
 * This is valid for {@link org.torrirex.worker.DelayedWorker} and
 * for {@link org.torrirex.worker.ScheduledWorker}.
 *
 */
public interface ConcurrentWorker<T> extends Worker<T>
{
}
