package org.torrirex.worker;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * A {@link Future} encapsulating the state of the execution of a {@link Worker} and its result.
 * <p/>
 * <p/>
 * This interface can also be seen as a {@link Future} and can be cast.
 * <p/>
 * 
 */
public interface WorkerFuture<T> extends Future<T> {

  /**
   * Gets the name of the worker
   * <p/>
   * 
   * @return The name of the worker
   */
  String getName();

  /**
   * Gets the worker associated to this future
   * 
   * @return The worker
   */
  Worker<T> getWorker();

  /**
   * Gets the {@link ThreadPool} instance that is handling this worker result
   * 
   * @return The thread pool
   */
  ThreadPool getThreadPool();

  /**
   * Detects if the worker is still running
   * <p/>
   * 
   * @return true if the worker is still running, false if it is completed
   */
  public boolean isRunning();

  /**
   * Indicates if the worker failed with an exception or not
   * <p/>
   * 
   * @return true if the worker failed
   */
  public boolean isFailed();

  /**
   * The time at which the worker was created
   * 
   * @return The created time
   */
  public Date getCreateTime();

  /**
   * Gets the start time
   * 
   * @return The start time
   */
  public Date getStartTime();

  /**
   * Gets the end time
   * 
   * @return The end time, can be null if worker is not Ended
   */
  public Date getEndTime();

  /**
   * Gets the duration of the worker in milliseconds
   * <p/>
   * 
   * @return The duration of the worker
   */
  public long getDuration();
}
