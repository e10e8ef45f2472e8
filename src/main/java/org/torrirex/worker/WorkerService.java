package org.torrirex.worker;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Manager for worker
 * <p/>
 * 
 */
public abstract class WorkerService extends AbstractService {

  /**
   * This one id serves both as the lookup key in getInstance and as the value returned by getId.
   */
  public static final String ID = "WorkerService";

  /**
   * Gets the instance of the {@link org.torrirex.worker.WorkerService}
   * 
   * @return The instance of the {@link org.torrirex.worker.WorkerService}
   */
  public static WorkerService getInstance() {
    // The instance is resolved through the current application on each call. The cast fails if the
    // service registered under ID is not a WorkerService.
    return (WorkerService) ApplicationContext.getApplication().getService(ID);
  }

  /**
   * Gets the id of the service
   * 
   * @return The id of the service
   */
  public String getId() {
    return ID;
  }

  /**
   * Gets the service class
   * 
   * @return The service class
   */
  public Class<? extends Service> getServiceClass() {
    // The abstract type is reported, not the implementation, so the service is identified by
    // WorkerService itself.
    return WorkerService.class;
  }

  /**
   * Gets the pool size.
   * 
   * @return The pool size
   */
  public abstract int getPoolSize();

  /**
   * Defines the pool size.
   * 
   * @param poolSize
   *          The pool size
   */
  public abstract void setPoolSize(int poolSize);

  /**
   * Gets the queue size.
   * 
   * @return The queue size
   */
  public abstract int getQueueSize();

  /**
   * Defines the queue size.
   * 
   * @param queueSize
   *          The queue size
   */
  public abstract void setQueueSize(int queueSize);

  /**
   * Adds a {@link WorkerEventListener}
   * 
   * @param listener
   *          The {@link WorkerEventListener}
   */
  public abstract void addWorkerEventListener(WorkerEventListener listener);

  /**
   * Removes a {@link WorkerEventListener}
   * 
   * @param listener
   *          The {@link WorkerEventListener}
   * @return True if the {@link WorkerEventListener} was removed, false if the {@link WorkerEventListener} was not
   *         found
   */
  public abstract boolean removeWorkerEventListener(WorkerEventListener listener);

  /**
   * Gets the available {@link WorkerExecutor}
   * 
   * @return A {@link Collection} of {@link WorkerExecutor} instances, empty if none
   */
  public abstract Collection<WorkerExecutor> getWorkerExecutors();

  /**
   * Execute a {@link Callable} in default {@link ThreadPool}
   * 
   * @param callable
   *          A {@link Callable}
   * @return A {@link WorkerFuture}
   */
  public abstract <T> WorkerFuture<T> execute(Callable<T> callable);

  /**
   * Execute a {@link Callable} in default {@link ThreadPool}
   * 
   * @param callable
   *          A {@link Callable}
   * @param name
   *          Name of the worker.
   * @return A {@link WorkerFuture}
   */
  public abstract <T> WorkerFuture<T> execute(Callable<T> callable, String name);

  /**
   * Executes a {@link org.torrirex.worker.Worker}
   * {@link org.torrirex.worker.WorkerService#execute(org.torrirex.worker.Worker, String)}, using delay
   * and unit to determine delay of the first execution. All {@link org.torrirex.worker.Worker} executed with
   * this method must be canceled before the service is shutdown by calling their {@link org.torrirex.worker.ScheduledWorkerFuture#cancel(boolean)}
   * method.
   * 
   * @param worker
   *          The {@link org.torrirex.worker.Worker}
   * @param delay
   *          The delay of first execution
   * @param unit
   *          The {@link java.util.concurrent.TimeUnit}
   * @return ScheduledFuture representing pending completion of the task
   */
  public abstract <T> ScheduledWorkerFuture<T> execute(Worker<T> worker, long delay, TimeUnit unit);

  /**
   * ScheduleAtFixRate a {@link org.torrirex.worker.Worker} {@link org.torrirex.worker.WorkerService#execute(org.torrirex.worker.Worker,
   * String)}, all {@link org.torrirex.worker.Worker} executed with this method must be canceled before the
   * service is shutdown by calling their {@link java.util.concurrent.ScheduledFuture#cancel(boolean)} method.
   * 
   * @param worker
   *          The {@link org.torrirex.worker.Worker} to use for this {@link java.util.concurrent.ScheduledFuture}
   * @param delay
   *          The delay between end of execution and start or next execution
   * @param period
   *          The period between successive task
   * @param unit
   *          The {@link java.util.concurrent.TimeUnit}
   * @return {@link ScheduledFuture} representing pending completion of the task
   */
  public abstract <T> ScheduledWorkerFuture<T> execute(Worker<T> worker, long delay, long period, TimeUnit unit);

  /**
   * ScheduleAtFixRate this {@link org.torrirex.worker.DelayedWorker}
   * {@link org.torrirex.worker.WorkerService#execute(org.torrirex.worker.Worker, String)}, all {@link org.torrirex.worker.Worker}
   * executed with this method must be canceled before the service is shutdown by calling their {@link java.util.concurrent.ScheduledFuture#cancel(boolean)}
   * method.
   * 
   * @param worker
   *          The {@link org.torrirex.worker.Worker} to use for this {@link java.util.concurrent.ScheduledFuture}
   * @return {@link ScheduledFuture} representing pending completion of the task
   */
  public abstract <T> ScheduledWorkerFuture<T> execute(DelayedWorker<T> worker);

  /**
   * Gets a {@link WorkerFuture} for the worker
   * 
   * @param worker
   *          The {@link Worker}
   * @return A {@link WorkerFuture}
   */
  public abstract <T> WorkerFuture<T> execute(Worker<T> worker);

  /**
   * Gets a {@link WorkerFuture} executing the worker in a thread pool
   * 
   * @param worker
   *          The {@link Worker} to execute
   * @param threadPool
   *          The thread pool Id
   * @return A {@link WorkerFuture} for the worker
   */
  public abstract <T> WorkerFuture<T> execute(Worker<T> worker, String threadPool);

  /**
   * Register a thread pool with the provided id configured with given parameters.
   * 
   * @param id
   *          The id
   * @param name
   *          The name
   * @param priority
   *          The priority
   * @param poolSize
   *          The pool size
   * @param queueSize
   *          The queue size
   * @return The newly created ThreadPool
   */
  public abstract ThreadPool registerThreadPool(String id, String name, Priority priority, int poolSize, int queueSize);

  /**
   * Unregister a thread pool from the provided unique id.
   * 
   * @param id
   *          The id
   * @return The removed ThreadPool if exists, null otherwise
   */
  public abstract ThreadPool unregisterThreadPool(String id);

  /**
   * Detects if a worker is currently running
   * <p/>
   * 
   * @param worker
   *          The worker instance
   * @return True if worker is currently running
   */
  public abstract boolean isRunning(Worker worker);

  /**
   * Gets all worker currently running
   * <p/>
   * 
   * @return a collection af all worker result currently running
   */
  public abstract Collection<WorkerFuture> getRunningWorkers();

  /**
   * Gets all worker complete
   * <p/>
   * 
   * @return a collection af all worker result complete
   */
  public abstract Collection<WorkerFuture> getCompleteWorkers();

  /**
   * Gets all {@link ThreadPool}
   * <p/>
   * 
   * @return All thread pool
   */
  public abstract Collection<ThreadPool> getThreadPools();

  /**
   * Gets a {@link ThreadPool} for its id
   * <p/>
   * 
   * @param threadPoolId
   *          The id
   * @return A {@link ThreadPool} or null if none
   */
  public abstract ThreadPool getThreadPool(String threadPoolId);
}
