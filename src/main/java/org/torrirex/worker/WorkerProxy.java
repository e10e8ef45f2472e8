package org.torrirex.worker;

/**
 * Defines a proxy for worker.
 * <p/>
 * 
 */
public interface WorkerProxy<T> {

  /**
   * WorkerFutureImpl.getWorker returns this worker in place of the proxy.
   */
  Worker<T> getWorker();
}
