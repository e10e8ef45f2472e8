package org.torrirex.worker;

import java.util.EventObject;

/**
 * Defines an event occurring on a {@link Worker}.
 * 
 */
public final class WorkerEvent extends EventObject {

  /**
   * Defines an enumeration of available types for worker event
   * 
   */
  public enum Type {
    /**
     * Before execution (event send from thread that executes worker)
     */
    BEFORE_EXECUTE,

    /**
     * After execution (event send from thread that executes worker)
     */
    AFTER_EXECUTE,

    /**
     * When a runtime exception build when running a worker occurs
     */
    ON_EXCEPTION,

    /**
     * On progress change (service manager thread)
     */
    ON_PROGRESS
  }

  /**
   * All fields are final, so an event never changes after construction.
   */
  private final Worker worker;

  private final Thread thread;

  /**
   * This is set only for ON_EXCEPTION events in the service shown. It is null for the other types.
   */
  private final Throwable throwable;

  private final Type type;

  /**
   * Constructs a {@link WorkerEvent}
   * 
   * @param workerService
   *          The {@link WorkerService}
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The current used {@link Thread}
   * @param type
   *          The {@link org.torrirex.worker.WorkerEvent.Type}
   */
  public WorkerEvent(WorkerService workerService, Worker worker, Thread thread, Type type) {
    // The throwable is null here. This form is used for BEFORE_EXECUTE and AFTER_EXECUTE.
    this(workerService, worker, thread, null, type);
  }

  /**
   * Constuts a {@link WorkerEvent}
   * 
   * @param workerService
   *          The {@link WorkerService}
   * @param worker
   *          The {@link Worker}
   * @param thread
   *          The current used {@link Thread}
   * @param throwable
   *          A {@link Throwable}, nullable; depending on type
   * @param type
   *          The {@link org.torrirex.worker.WorkerEvent.Type}
   */
  public WorkerEvent(WorkerService workerService, Worker worker, Thread thread, Throwable throwable, Type type) {
    // The event source is the service, so getSource() returns the WorkerService and not the
    // worker.
    super(workerService);

    this.worker = worker;
    this.thread = thread;
    this.throwable = throwable;
    this.type = type;
  }

  /**
   * Gets the {@link Worker}
   * 
   * @return The {@link Worker}
   */
  public Worker getWorker() {
    return worker;
  }

  /**
   * Gets the {@link Thread}
   * 
   * @return The {@link Thread}
   */
  public Thread getThread() {
    return thread;
  }

  /**
   * Gets the {@link Throwable}
   * 
   * @return The {@link Throwable}
   */
  public Throwable getThrowable() {
    return throwable;
  }

  /**
   * Gets the {@link org.torrirex.worker.WorkerEvent.Type}
   * 
   * @return The {@link org.torrirex.worker.WorkerEvent.Type}
   */
  public Type getType() {
    return type;
  }
}
