package org.torrirex.worker;

/**
 * A retriable worker is called again if an exception occured.
 *
 */
public interface RetriableWorker<T> extends Worker<T>
{
	/**
	 * Check is retriable continue the execution. You have to care to not create an infinite retry loop!
	 * @param e the previously exception thrown
	 * @return true if execution should be retried.
	 */
	boolean isRetryable(Exception e);
}
