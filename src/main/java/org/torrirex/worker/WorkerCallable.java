/*
 * Runs one Worker on a pool thread and records its lifecycle on a WorkerFutureImpl. call() starts
 * the future's clock, binds the current thread, lists the future as in progress with the pool's
 * worker service, then runs executeWorker. On failure it stores the throwable on the future,
 * reports it through handleException and rethrows it. Its finally block ends the timing, moves the
 * future from the in-progress list to the finished list and clears the worker. executeWorker adds
 * a thread context, before/after events, AroundWorker hooks, RetriableWorker retries and delivery
 * of UIWorker results on the Swing event thread.
 */
package org.torrirex.worker;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ThreadUtilities;

/**
 * Adapter for Worker tasks; entry point for worker execution by the {@link ThreadPool} engine.
 * 
 */
class WorkerCallable<T> implements Callable<T> {

  private static Logger LOGGER = LoggerFactory.getLogger(WorkerCallable.class);

  private ThreadPoolImpl threadPool;
  private Worker<T> worker;
  private WorkerFutureImpl<T> workerFuture;

  protected WorkerCallable(ThreadPoolImpl threadPool, Worker<T> worker) {
    this(threadPool, worker, null);
  }

  protected WorkerCallable(ThreadPoolImpl threadPool, Worker<T> worker, WorkerFutureImpl<T> workerFuture) {
    this.threadPool = threadPool;
    this.worker = worker;

    // Only a future created here gets the pool set; a future passed in keeps whatever pool it
    // already has.
    if (workerFuture == null) {
      workerFuture = new WorkerFutureImpl<T>(worker);

      // thread pool must be set on workerFuture
      workerFuture.setThreadPool(threadPool);
    }

    this.workerFuture = workerFuture;
  }

  public Worker<T> getWorker() {
    return worker;
  }

  public WorkerFutureImpl<T> getWorkerFuture() {
    return workerFuture;
  }

  public T call() throws Exception {
    try {
      workerFuture.start();
      // The thread is bound before the future is listed as in progress, so anything reading the
      // running list can already ask for the thread's name or id.
      workerFuture.setThread(Thread.currentThread());
      threadPool.getWorkerService().addWorkerInProgress(workerFuture);
      return executeWorker();
    } catch (Exception e) {
      workerFuture.setThrowable(e);

      // handle the throwable
      threadPool.getWorkerService().handleException(worker, e);

      throw e;
    } catch (Throwable t) { // we catch throwable to avoid stalling thread.
      workerFuture.setThrowable(t);

      // handle the throwable
      threadPool.getWorkerService().handleException(worker, t);

      // we can't throw a throwable here, so wrap it.
      throw new UndeclaredThrowableException(t);
    } finally {
      workerFuture.end();
      threadPool.getWorkerService().removeWorkerInProgress(workerFuture);
      threadPool.getWorkerService().addFinishedWorker(workerFuture);
      // From here on getWorker() returns null.
      worker = null;
    }
  }

  private T executeWorker() throws Throwable {
    ThreadUtilities.beginThreadContext();
    try {
      threadPool.getWorkerService().beforeExecute(worker, Thread.currentThread());

      // A false from before() marks the future cancelled and returns null as a normal result. That
      // exit comes before the inner try, so after() and the AFTER_EXECUTE event are skipped.
      if (worker instanceof AroundWorker) {
        boolean proceed = ((AroundWorker) worker).before();
        if (!proceed) {
          workerFuture.setCancelled(true);
          LOGGER.info("Worker " + worker.getName() + " has canceled execution");
          return null;
        }
      }

      // Holds the failure handed to after(); it stays null when execute and handleResult succeed.
      Throwable t = null;
      try {
        T result;
        // A RetriableWorker runs again for as long as it finds the failure retryable.
        while (true) {
          try {
            result = worker.execute();
            break;
          } catch (Exception e) {
            // Only an Exception that a RetriableWorker accepts sends the loop round again, with no
            // pause between tries. Errors and refused exceptions leave at once.
            if (!(worker instanceof RetriableWorker) || !((RetriableWorker<T>) worker).isRetryable(e)) {
              throw e;
            }
          }
        }

        return handleResult(result);
      } catch (Throwable e) {
        t = e;
        throw e;
      } finally {
        // A failure inside after() is reported but not rethrown, so the worker's own result or
        // exception still stands and AFTER_EXECUTE still fires.
        if (worker instanceof AroundWorker) {
          try {
            ((AroundWorker) worker).after(t);
          } catch (Throwable e) {
            threadPool.getWorkerService().handleException(worker, e);
          }
        }
        threadPool.getWorkerService().afterExecute(worker, Thread.currentThread());
      }
    } finally {
      // Runs on every path, including the before() cancel, so each beginThreadContext is paired
      // with an end.
      ThreadUtilities.endThreadContext();
    }
  }

  /**
   * done() is only queued with invokeLater, so the pool gets the result first and done() may run
   * after call() has finished.
   */
  private T handleResult(final T result) {
    if (worker instanceof UIWorker) {
      // keep a reference, the worker field is cleared once the call completes
      final UIWorker<T> uiWorker = (UIWorker<T>) worker;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          uiWorker.done(result);
        }
      });
    }

    return result;
  }
}
