/*
 * Keeps the state of one worker run: a sequential id, create/start/end times, running and
 * cancelled flags, any failure, and the executor Future that setFuture attaches later. get() first
 * waits on a CountDownLatch and then delegates to the attached Future. It throws
 * CancellationException if the latch opened while no Future was attached. With getLatchCount() at
 * 0 the latch starts open; a subclass that returns 1 makes get() block until setFuture or cancel
 * counts it down. start() and end() stamp the times under this object's monitor. Done and running
 * state come from the attached Future.
 */
package org.torrirex.worker;

import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds timing and state for one worker run. The executor's Future is attached later through
 * setFuture; until then it is null.
 */
class WorkerFutureImpl<T> implements WorkerFuture<T> {

  public static final WorkerFutureImpl[] EMPTY = new WorkerFutureImpl[0];
  /**
   * incrementAndGet runs before the first use, so the first instance gets id 2, the next 3.
   */
  private static AtomicInteger ID = new AtomicInteger(1);
  private int id; // generated id

  protected Worker<T> worker;

  private ThreadPool threadPool;
  private volatile Future<T> future;
  private volatile Thread thread;
  private volatile Throwable throwable;
  private volatile CountDownLatch latch;

  private volatile long createTime;
  private volatile long startTime;
  private volatile long endTime;
  private volatile long duration;
  private volatile boolean running;
  private volatile boolean cancelled;

  public WorkerFutureImpl(Worker<T> worker) {
    this.worker = worker;
    this.id = ID.incrementAndGet();
    this.createTime = System.currentTimeMillis();
    // getLatchCount() runs inside the constructor, so an override must not rely on its own
    // subclass's fields.
    latch = new CountDownLatch(getLatchCount());
  }

  public int getId() {
    return this.id;
  }

  public String getName() {
    // Any failure from the worker's getName() yields that throwable's message, which can be null,
    // instead of propagating.
    try {
      return worker.getName();
    } catch (Throwable e) {
      return e.getMessage();
    }
  }

  public boolean isFailed() {
    return throwable != null;
  }

  /**
   * False until a Future is attached, whatever the run's own state.
   */
  public boolean isDone() {
    return future != null && future.isDone();
  }

  public String getThreadName() {
    // Requires setThread to have been called; the same holds for getThreadId.
    return thread.getName();
  }

  public long getThreadId() {
    return thread.getId();
  }

  public void setThread(Thread thread) {
    this.thread = thread;
  }

  public String getWorkerClassName() {
    return getWorker().getClass().getName();
  }

  /**
   * Gets the worker
   * 
   * @return The worker
   */
  public Worker<T> getWorker() {
    // One level of WorkerProxy is unwrapped, so callers and getWorkerClassName see the wrapped
    // worker.
    if (worker instanceof WorkerProxy) {
      WorkerProxy realWorker = (WorkerProxy) worker;
      return realWorker.getWorker();
    }

    return worker;
  }

  public ThreadPool getThreadPool() {
    return threadPool;
  }

  public void setThreadPool(ThreadPool threadPool) {
    this.threadPool = threadPool;
  }

  public boolean isRunning() {
    // True only between start() and end() while an attached Future is not yet done.
    return running && future != null && !future.isDone();
  }

  public boolean cancel(boolean mayInterruptIfRunning) {
    // The flag is set even when the attached Future refuses to cancel.
    cancelled = true;
    // A cancel before the future is attached sets the flag, releases get() and reports success.
    if (future == null) {
      unlockLatch();
      return true;
    } else {
      return future.cancel(mayInterruptIfRunning);
    }
  }

  public boolean isCancelled() {
    return cancelled || (future != null && future.isCancelled());
  }

  public T get() throws InterruptedException, ExecutionException {
    latch.await();
    if (future == null) {
      throw new CancellationException();
    }
    return future.get();
  }

  public T get(long timeout, TimeUnit timeUnit) throws InterruptedException, TimeoutException, ExecutionException {
    // The same timeout is applied to the latch and again to the Future, so a 5-second timeout can
    // wait almost 10 seconds in total.
    if (!latch.await(timeout, timeUnit)) {
      throw new TimeoutException();
    }
    if (future == null) {
      throw new CancellationException();
    }
    return future.get(timeout, timeUnit);
  }

  @Override
  public Date getCreateTime() {
    return new Date(createTime);
  }

  public synchronized Date getStartTime() {
    return new Date(startTime);
  }

  public synchronized Date getEndTime() {
    // end() may already have run, but the end time is shown only once the attached Future reports
    // done.
    if (isDone()) {
      return new Date(endTime);
    } else {
      return null;
    }
  }

  public synchronized long getDuration() {
    if (isDone()) {
      return duration;
    } else {
      // While not done, this is the live time elapsed since start().
      return System.currentTimeMillis() - startTime;
    }
  }

  protected synchronized void start() {
    startTime = System.currentTimeMillis();
    // endTime equals startTime until end() runs, so toString shows equal values while the worker
    // runs.
    endTime = startTime;
    running = true;
  }

  protected synchronized void end() {
    endTime = System.currentTimeMillis();
    duration = endTime - startTime;
    running = false;
  }

  /**
   * Sets only the flag; unlike cancel it neither touches the Future nor opens the latch.
   */
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  protected Throwable getThrowable() {
    return throwable;
  }

  protected void setThrowable(Throwable throwable) {
    this.throwable = throwable;
  }

  public Future<T> getFuture() {
    return future;
  }

  public void setFuture(Future<T> future) {
    // The Future is stored before the countdown, so a thread released from get() sees it set.
    this.future = future;
    unlockLatch();
  }

  protected void unlockLatch() {
    latch.countDown();
  }

  protected int getLatchCount() {
    return 0;
  }

  public String toString() {
    // The "started" field prints the running flag.
    return "WorkerResultImpl{" +
        "started=" + running +
        ", name='" + getName() + '\'' +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        '}';
  }

}
