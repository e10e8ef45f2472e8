package org.torrirex.worker;

import java.util.EventListener;

/**
 * Defines a listener for {@link WorkerEvent}.
 * 
 */
public interface WorkerEventListener extends EventListener {

  /**
   * Call to notify of any {@link WorkerEvent} occurrence.
   * 
   * @param workerEvent
   *          The {@link WorkerEvent}
   */
  void onWorkerEvent(WorkerEvent workerEvent);
}
