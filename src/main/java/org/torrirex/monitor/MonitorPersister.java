package org.torrirex.monitor;

/**
 * Hooks the MonitorService calls to persist data. Monitors and statistics are stored and restored
 * through separate method pairs.
 */
public interface MonitorPersister {

    /**
     * Called by the {@link MonitorService} to write all the current {@link Monitor}s to the data store.
     */
    void storeMonitors();

    /**
     * Called by the {@link MonitorService} to read data from the store and recreate the {@link Monitor}
     * instances.
     */
    void restoreMonitors();

    /**
     * Persists the current available statistics
     */
    void storeStatistics();

    /**
     * Restores the persisted statistics (from a previous execution)
     */
    void restoreStatistics();

}
