package org.torrirex.worker;

/**
 * An around worker provide before and after execution method called during the real launch
 * and even if an exception occurred.<br>
 * <br>
 * A around worker offer the ability to implement a transaction or just a good old
 * aspect-based code
 *
 */
public interface AroundWorker<T> extends Worker<T>
{
	/**
	 * Invoked before {@link #execute()}.<br>
	 * <br>
	 * If an exception is thrown, the around execution is immediately stopped.
	 *
	 * @return true to continue with {@link #execute()} invokation
	 * @throws Exception if an exception occurred
	 */
	boolean before() throws Exception;

	/**
	 * Invoked after {@link #execute()}.<br>
	 * <br>
	 * if the exception is not null, this is the cause of the error.
	 *
	 * @param throwable null if no execption occured
	 * @throws Exception if an exception occurred
	 */
	void after(Throwable throwable) throws Exception;
}
