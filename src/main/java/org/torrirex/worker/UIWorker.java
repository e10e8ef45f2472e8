package org.torrirex.worker;

/**
 * A {@link Worker} that triggers update on the user interface
 *
 */
public interface UIWorker<T> extends ProgressAwareWorker<T> {

  /**
   * This method will be invoked on the AWT event dispatching thread. You can use this method to update
   * your UI.
   *
   * @param result
   *        is the value returned by the worker.
   */
  public void done(T result);
}
