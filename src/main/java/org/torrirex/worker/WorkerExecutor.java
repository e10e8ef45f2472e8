package org.torrirex.worker;

/**
 * Defines a worker engine to execute Worker asynchronously.
 * <p/>
 * 
 */
public interface WorkerExecutor {

  /**
   * Detects if this work engine can handle a worker
   * 
   * @param worker
   *          The worker
   * @return True if this work engine can execute the worker
   */
  public <T> boolean canHandlerWorker(Worker<T> worker);

  /**
   * Executes a worker asynchronously
   * 
   * @param worker
   *          The worker instance to execute
   * @return The WorkerFuture encapsulating the state of the execution and its result.
   */
  public <T> WorkerFuture<T> execute(Worker<T> worker);

  /**
   * Executes a worker asynchronously in specific threadpool
   * 
   * @param worker
   *          The worker instance to execute
   * @param threadPool
   *          The threadpool to use to execute the worker
   * @return The WorkerFuture encapsulating the state of the execution and its result.
   */
  public <T> WorkerFuture<T> execute(Worker<T> worker, String threadPool);

  /**
   * Shutdownthe executor engine
   */
  public void shutdown();
}
