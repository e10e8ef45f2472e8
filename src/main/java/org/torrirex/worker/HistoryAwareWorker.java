package org.torrirex.worker;

/**
 * Marker interface for history-aware workers
 */
public interface HistoryAwareWorker<T> extends Worker<T>
{
}
