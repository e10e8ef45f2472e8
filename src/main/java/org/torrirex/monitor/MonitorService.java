package org.torrirex.monitor;

import java.io.File;
import java.util.Collection;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Base class of the monitor service. It is registered and looked up under ID, and subclasses
 * supply all monitoring and statistics behaviour.
 */
public abstract class MonitorService extends AbstractService {

    /**
     * The service id.
     */
    public static final String ID = "MonitorService";

    /**
     * Returns the aplication monitor service.
     *
     * @return the aplication monitor service.
     */
    public static MonitorService getInstance() {
        // The cast throws ClassCastException if the service registered under ID is not a
        // MonitorService.
        return (MonitorService) ApplicationContext.getApplication().getService(ID);
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        // Every subclass reports the same ID, which is the key getInstance looks up.
        return ID;
    }

    /**
     * {@inheritDoc}
     */
    public Class<? extends Service> getServiceClass() {
        // Returns the abstract type, not the concrete subclass, for every implementation.
        return MonitorService.class;
    }

    /**
     * Sets the persistence storage folder.
     *
     * @param storageFolder the persistence storage folder.
     */
    public abstract void setStorageFolder(File storageFolder);

    /**
     * Returns the persistence storage folder.
     *
     * @return the persistence storage folder.
     */
    public abstract File getStorageFolder();

    /**
     * Starts a monitoring operation on the default monitor.
     *
     * @param group the monitor group id.
     * @return the started monitor.
     */
    public abstract Monitor start(String group);

    /**
     * Starts a monitoring operation.
     *
     * @param group the monitor group id.
     * @param id    the monitor id. If not id is specified then the default monitor
     *              will be used.
     * @return the started monitor.
     */
    public abstract Monitor start(String group, String id);

    /**
     * Registers an access on a monitor.
     *
     * @param group the monitor group id.
     * @param id    the monitor id.
     * @return the accessed monitor.
     */
    public abstract Monitor access(String group, String id);

    /**
     * Registers an access on a monitor.
     *
     * @param group the monitor group id.
     * @param id    the monitor id.
     * @param size  the unit impact, size > 1, for batch programs.
     * @return the accessed monitor.
     */
    public abstract Monitor access(String group, String id, int size);

    /**
     * Returns the monitor identified by the group and id parameters.
     *
     * @param group the monitor group id.
     * @param id    the monitor id. If not id is specified then the default monitor
     *              will be used.
     * @return the monitor identified by the group and id parameters.
     */
    public abstract Monitor getMonitor(String group, String id);

    /**
     * Returns a collection of groups available.
     *
     * @return a collection of groups available.
     */
    public abstract Collection<MonitorGroup> getMonitorGroups();

    /**
     * Returns the monitor group with the given id.
     *
     * @param group the monitor group.
     * @return the monitor group.
     */
    public abstract MonitorGroup getMonitorGroup(String group);

    /**
     * Returns a collection of all monitors.
     *
     * @return a collection of all monitors.
     */
    public abstract Collection<Monitor> getMonitors();

    /**
     * Looks for the monitor name adapter associated to the monitor group.
     *
     * @param group the monitor group.
     * @return the found monitor name adapter or null.
     */
    public abstract MonitorNameAdapter findMonitorNameAdapter(String group);

    /**
     * Registers a new monitor name adapter.
     *
     * @param adapter the monitor name adapter.
     */
    public abstract void registerMonitorNameAdapter(MonitorNameAdapter adapter);

    /**
     * Unregisters a monitor name adapter.
     *
     * @param adapter the monitor name adapter.
     */
    public abstract void unregisterMonitorNameAdapter(MonitorNameAdapter adapter);

    /**
     * Registers a new statistic in the service.
     *
     * @param group      the statistic group.
     * @param name       the statistic name.
     * @param type       the statistic type.
     * @param refreshSec the refresh time for the data collector.
     * @param collector  the data collector.
     */
    public abstract void registerStatistic(String group, String name, StatisticType type, int refreshSec, StatisticDataCollector collector);


    /**
     * Unregisters a statistic from the service.
     *
     * @param group      the statistic group.
     * @param name       the statistic name.
     */
    public abstract StatisticGroup unregisterStatistic(String group, String name);

    /**
     * Registers a group statistic data collector in the service.
     *
     * @param collector  the group statistic data collector.
     */
    public abstract StatisticGroup registerStatisticGroup(String group, StatisticType type, int refreshSec, StatisticGroupDataCollector collector);

    /**
     * Unregisters a statistic from the service.
     *
     * @param group      the statistic group.
     */
    public abstract StatisticGroup unregisterStatisticGroupCollector(String group);

    /**
     * Returns the statistic.
     *
     * @param group      the statistic group.
     * @param name       the statistic name.
     * @return  the statistic.
     */
    public abstract Statistic getStatistic(String group, String name);

    /**
     * Returns the statistic group associated with the collector type.
     *
     * @param group      the statistic group.
     *
     * @return  the statistic group.
     */
    public abstract StatisticGroup getStatisticsGroup(String group);

    /**
     * Returns a human readable representation with all the monitor details as columns in CSV format.
     *
     * @return a human readable representation with all the monitor details as columns in CSV format.
     */
    public abstract String export();

}
