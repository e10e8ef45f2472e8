package org.torrirex.worker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.torrirex.ApplicationContext;
import org.torrirex.exception.ExceptionService;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.worker.WorkerEvent.Type;

/**
 * Worker manager implementation based on a thread pool executor to execute worker.
 * 
 */
public class WorkerServiceImpl extends WorkerService {

  private AbstractApplication application;

  private static Logger LOGGER = LoggerFactory.getLogger(WorkerServiceImpl.class);

  /**
   * These lists are concurrent. currentWorkers is also locked on its own monitor by the
   * in-progress methods and isRunning.
   */
  private final List<WorkerExecutor> executors = CollectionUtilities.newConcurrentList();
  private final List<WorkerFuture> currentWorkers = CollectionUtilities.newConcurrentList();
  /**
   * This is a plain LinkedList, so every access must hold its own monitor, as addFinishedWorker
   * and getCompleteWorkers do.
   */
  private final LinkedList<WorkerFuture> completeWorkers = new LinkedList<WorkerFuture>();
  private final List<WorkerEventListener> workerEventListeners = CollectionUtilities.newConcurrentList();

  /**
   * The defaults are a pool size of 3 and a queue size of 20.
   */
  private int poolSize = 3;
  private int queueSize = 20;

  private DefaultWorkerExecutorImpl defaultWorkerExecutor;

  /**
   * Constructor
   */
  public WorkerServiceImpl(AbstractApplication application) {
    this.application = application;
    // This runs from the constructor, so DefaultWorkerExecutorImpl receives this service before
    // construction has finished.
    initializeEngines();
  }

  private void initializeEngines() {
    executors.clear();

    // create the default work engine
    defaultWorkerExecutor = new DefaultWorkerExecutorImpl(this);
    addWorkEngine(defaultWorkerExecutor);

    // Both listeners are inserted at the front, so WorkerManagerListenerImpl is notified before
    // ExceptionListener.
    addWorkerEventListener(new ExceptionListener());
    addWorkerEventListener(new WorkerManagerListenerImpl());
  }

  /**
   * Gets the default {@link WorkerExecutor}
   * 
   * @return The default {@link WorkerExecutor}
   */
  protected DefaultWorkerExecutorImpl getDefaultWorkerExecutor() {
    return defaultWorkerExecutor;
  }

  /**
   * {@inheritDoc}
   */
  public int getPoolSize() {
    return poolSize;
  }

  /**
   * {@inheritDoc}
   */
  public void setPoolSize(int poolSize) {
    // Every change calls initExecutorsWithShutdown on the default executor.
    this.poolSize = poolSize;
    // initialize executor
    defaultWorkerExecutor.initExecutorsWithShutdown();
  }

  /**
   * {@inheritDoc}
   */
  public int getQueueSize() {
    return queueSize;
  }

  /**
   * {@inheritDoc}
   */
  public void setQueueSize(int queueSize) {
    this.queueSize = queueSize;
    // initialize executor
    defaultWorkerExecutor.initExecutorsWithShutdown();
  }

  /**
   * {@inheritDoc}
   */
  public void addWorkerEventListener(WorkerEventListener listener) {
    // New listeners go to the front and are notified before earlier ones.
    // registerWorkerEventListener appends instead.
    workerEventListeners.add(0, listener);
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeWorkerEventListener(WorkerEventListener listener) {
    return workerEventListeners.remove(listener);
  }

  /**
   * Adds a {@link WorkerExecutor}
   * 
   * @param engine
   *          The {@link WorkerExecutor}
   */
  public void addWorkEngine(WorkerExecutor engine) {
    // Engines are appended. getWorkEngine scans from the end, so the latest-added engine that
    // accepts a worker is tried first and the default executor last.
    executors.add(engine);
  }

  /**
   * Removes a {@link WorkerExecutor}
   * 
   * @param engine
   *          The {@link WorkerExecutor}
   */
  public void removeWorkEngine(WorkerExecutor engine) {
    executors.remove(engine);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized Collection<WorkerExecutor> getWorkerExecutors() {
    // This is a read-only live view of the list, not a copy.
    return Collections.unmodifiableList(executors);
  }

  /**
   * {@inheritDoc}
   */
  public void doShutdown() {
    LOGGER.info("Worker manager shutting down.");

    // A failing executor is reported and the loop carries on, so every executor gets a shutdown
    // call.
    for (WorkerExecutor workerEngine : executors) {
      try {
        workerEngine.shutdown();
      } catch (Throwable throwable) {
        ExceptionService.getInstance().handleException("Error during worker executor shutdown", throwable);
      }
    }

    LOGGER.info("WorkerManager shutdown complete.");
  }

  private synchronized <T> WorkerExecutor getWorkEngine(Worker<T> worker) {
    // we iterate in reverse order to find the last one.
    for (int i = executors.size() - 1; i >= 0; i--) {
      WorkerExecutor workerEngine = executors.get(i);
      if (workerEngine.canHandlerWorker(worker)) {
        return workerEngine;
      }
    }
    // Reaching here means no registered engine accepted the worker, for example after the default
    // executor was removed.
    throw new IllegalStateException("No work engine can handle worker : " + worker);
  }

  /**
   * {@inheritDoc}
   */
  public <T> WorkerFuture<T> execute(Callable<T> callable) {
    // A null name makes the wrapper fall back to the callable's class name.
    return execute(new CallableWrapper<T>(callable, null));
  }

  /**
   * {@inheritDoc}
   */
  public <T> WorkerFuture<T> execute(Callable<T> callable, String name) {
    return execute(new CallableWrapper<T>(callable, name));
  }

  /**
   * {@inheritDoc}
   */
  public <T> ScheduledWorkerFuture<T> execute(Worker<T> worker, long delay, TimeUnit timeUnit) {
    return execute(new DefaultDelayedWorker(worker, delay, timeUnit));
  }

  /**
   * {@inheritDoc}
   */
  public <T> ScheduledWorkerFuture<T> execute(Worker<T> worker, long delay, long period, TimeUnit unit) {
    return execute(new DefaultScheduledWorker(worker, delay, period, unit));
  }

  /**
   * {@inheritDoc}
   */
  public <T> ScheduledWorkerFuture<T> execute(DelayedWorker<T> worker) {
    beforeExecute(worker);
    // The cast relies on the chosen engine returning a ScheduledWorkerFuture for a DelayedWorker.
    return (ScheduledWorkerFuture<T>) getWorkEngine(worker).execute(worker);
  }

  /**
   * {@inheritDoc}
   */
  public <T> WorkerFuture<T> execute(Worker<T> worker) {
    beforeExecute(worker);
    return getWorkEngine(worker).execute(worker);
  }

  /**
   * {@inheritDoc}
   */
  public <T> WorkerFuture<T> execute(Worker<T> worker, String threadPool) {
    beforeExecute(worker);
    return getWorkEngine(worker).execute(worker, threadPool);
  }

  /**
   * Detects if this service can handle a worker
   * <p/>
   * 
   * @param worker
   *          The worker
   * @return always true
   */
  public boolean canHandlerWorker(Worker worker) {
    return true;
  }

  /**
   * Registers a worker event listener
   * <p/>
   * 
   * @param eventListener
   *          The worker event listener to register
   */
  public void registerWorkerEventListener(WorkerEventListener eventListener) {
    // Unlike addWorkerEventListener, this appends, so the listener is notified last.
    workerEventListeners.add(eventListener);
  }

  /**
   * Unregisters a worker event listener
   * <p/>
   * 
   * @param eventListener
   *          The worker event listener to unregister
   */
  public void unregisterWorkerEventListener(WorkerEventListener eventListener) {
    workerEventListeners.remove(eventListener);
  }

  /**
   * {@inheritDoc}
   */
  public ThreadPool registerThreadPool(String id, String name, Priority priority, int poolSize, int queueSize) {
    return defaultWorkerExecutor.registerThreadPool(id, name, priority, poolSize, queueSize);
  }

  /**
   * {@inheritDoc}
   */
  public ThreadPool unregisterThreadPool(String id) {
    return defaultWorkerExecutor.unRegisterThreadPool(id);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isRunning(Worker worker) {
    // The comparison uses identity against the unwrapped worker, so passing a WorkerProxy never
    // matches.
    synchronized (currentWorkers) {
      for (WorkerFuture workerResult : currentWorkers) {
        if (workerResult.getWorker() == worker) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  public Collection<WorkerFuture> getRunningWorkers() {
    // This is a live view, so its contents change as workers start and finish. getCompleteWorkers
    // returns a snapshot instead.
    return Collections.unmodifiableList(currentWorkers);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<WorkerFuture> getCompleteWorkers() {
    synchronized (completeWorkers) {
      // The copy is made under the lock, so callers can iterate it without synchronizing.
      Collection tmp = new ArrayList(completeWorkers);
      return Collections.unmodifiableCollection(tmp);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Collection<ThreadPool> getThreadPools() {
    return Collections.unmodifiableCollection(defaultWorkerExecutor.getThreadPools());
  }

  /**
   * {@inheritDoc}
   */
  public ThreadPool getThreadPool(String threadPool) {
    return defaultWorkerExecutor.getThreadPool(threadPool);
  }

  protected void addFinishedWorker(WorkerFuture workerResult) {
    // Only HistoryAwareWorker runs are kept, tested on the unwrapped worker. The newest entry goes
    // first, and the 21st addition drops the oldest, leaving 20.
    if (!(workerResult.getWorker() instanceof HistoryAwareWorker)) {
      return;
    }

    synchronized (completeWorkers) {
      completeWorkers.addFirst(workerResult);
      if (completeWorkers.size() > 20) {
        completeWorkers.removeLast(); // remove the last one
      }
    }
  }

  protected void addWorkerInProgress(WorkerFuture workerResult) {
    synchronized (currentWorkers) {
      currentWorkers.add(workerResult);
    }
  }

  protected void removeWorkerInProgress(WorkerFuture workerResult) {
    synchronized (currentWorkers) {
      currentWorkers.remove(workerResult);
    }
  }

  private void beforeExecute(Worker worker) {

  }

  /**
   * Fires a {@link WorkerEvent}, notifying all {@link WorkerEventListener} instances
   * 
   * @param event
   *          The {@link WorkerEvent}
   */
  protected void fireEvent(WorkerEvent event) {
    // The try wraps the whole loop, so a listener that throws stops the remaining listeners for
    // this event.
    try {
      for (WorkerEventListener workerEventListener : workerEventListeners) {
        workerEventListener.onWorkerEvent(event);
      }
    } catch (Throwable e) {
      ExceptionService.getInstance().handleException("Exception handling worker event", e);
    }
  }

  /**
   * Fires a {@link WorkerEvent}, notifying all {@link WorkerEventListener} instances
   * 
   * @param type
   *          The {@link org.torrirex.worker.WorkerEvent.Type}
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The {@link Thread}
   */
  protected void fireEvent(Type type, Worker worker, Thread thread) {
    WorkerEvent event = new WorkerEvent(this, worker, thread, type);
    fireEvent(event);
  }

  /**
   * Fires a {@link WorkerEvent}, notifying all {@link WorkerEventListener} instances
   * 
   * @param type
   *          The {@link org.torrirex.worker.WorkerEvent.Type}
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The {@link Thread}
   * @param throwable
   *          A {@link Throwable}, nullable; depending on type
   */
  protected void fireEvent(Type type, Worker worker, Thread thread, Throwable throwable) {
    WorkerEvent event = new WorkerEvent(this, worker, thread, throwable, type);
    fireEvent(event);
  }

  /**
   * Handles an exception
   * 
   * @param worker
   *          The {@link Worker}, nullable
   * @param throwable
   *          The {@link Throwable}
   */
  protected void handleException(Worker worker, Throwable throwable) {
    // This fires on the calling thread. ExceptionListener forwards it to ExceptionService.
    fireEvent(Type.ON_EXCEPTION, worker, Thread.currentThread(), throwable);
  }

  /**
   * Handles a before execution call
   * 
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The {@link Thread}
   */
  protected void beforeExecute(Worker worker, Thread thread) {
    fireEvent(Type.BEFORE_EXECUTE, worker, thread);
  }

  /**
   * Handles an after execution call
   * 
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The {@link Thread}
   */
  protected void afterExecute(Worker worker, Thread thread) {
    fireEvent(Type.AFTER_EXECUTE, worker, thread);
  }

  class ExceptionListener implements WorkerEventListener {
    public void onWorkerEvent(WorkerEvent event) {
      if (event.getType() == Type.ON_EXCEPTION) {
        ExceptionService.getInstance().handleException("Exception running worker : " + event.getWorker(),
            event.getThrowable());
      }
    }
  }

  class CallableWrapper<T> implements Worker<T> {

    private Callable<T> callable;
    private String name;

    CallableWrapper(Callable<T> callable, String name) {
      this.callable = callable;
      this.name = name;
    }

    public String getName() {
      // A null or empty name falls back to the callable's class name.
      if (StringUtilities.isEmpty(name)) {
        return callable.getClass().getName();
      }
      return name;
    }

    public T execute() throws Exception {
      return callable.call();
    }
  }

  /**
   * A minimum-priority thread that calls shutdown() on this service when run.
   */
  class ThreadPoolStoper extends Thread {

    public ThreadPoolStoper() {
      setName("WorkerManager-ShutdownThread");
      setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run() {
      shutdown();
    }
  }

  class WorkerManagerListenerImpl implements WorkerEventListener {
    public void onWorkerEvent(WorkerEvent event) {
      if (event.getType() == Type.BEFORE_EXECUTE) {
        // BEFORE_EXECUTE fires on the thread that runs the worker, so this binds the application
        // to that thread before execute() is called.
        ApplicationContext.setApplication(application);
      }
    }
  }

  /**
   * This adds a start delay to a plain worker and passes the name and execution through to it.
   */
  class DefaultDelayedWorker<T> extends AbstractDelayedWorker<T> {
    private Worker<T> worker;

    DefaultDelayedWorker(Worker<T> worker, long delay, TimeUnit timeUnit) {
      super(delay, timeUnit);
      this.worker = worker;
    }

    public String getName() {
      return worker.getName();
    }

    public T execute() throws Exception {
      return worker.execute();
    }
  }

  /**
   * This adds a delay and a period to a plain worker and passes the name and execution through to
   * it.
   */
  class DefaultScheduledWorker<T> extends AbstractScheduledWorker<T> {
    private Worker<T> worker;

    DefaultScheduledWorker(Worker<T> worker, long delay, long period, TimeUnit unit) {
      super(delay, period, unit);
      this.worker = worker;
    }

    public String getName() {
      return worker.getName();
    }

    public T execute() throws Exception {
      return worker.execute();
    }
  }

}
