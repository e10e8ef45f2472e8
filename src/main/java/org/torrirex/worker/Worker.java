package org.torrirex.worker;

/**
 * Interface for creating arbitrary works
 * <p/>
 * 
 */
public interface Worker<T> {

  /**
   * Return the worker name
   * 
   * @return the name
   */
  public String getName();

  /**
   * Execute the worker. All unhandled exceptions thrown by this method can be handled by a {@link ThreadPool} instance,
   * depending of the ThreadPool configuration.
   * 
   * @return the result of the worker
   * @throws Exception
   *           If an exception occurs
   */
  public T execute() throws Exception;
}
