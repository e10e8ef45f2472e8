/*
 * Keeps monitors in named groups that are created on first lookup, and statistic groups that must
 * be registered before use, each in a concurrent map that all callers share. Start and access
 * calls find a monitor through its group and then pass the call to that monitor. A persister can
 * be set directly or through a storage folder, and it restores state as soon as it is set. State
 * is then saved by a scheduled worker launched after initialization, and once more at shutdown.
 * Name adapters are matched to group ids by prefix.
 */
package org.torrirex.monitor;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.ThreadUtilities;
import org.torrirex.worker.Worker;
import org.torrirex.worker.WorkerService;

public class MonitorServiceImpl extends MonitorService {
	private static Logger LOGGER = LoggerFactory.getLogger(MonitorServiceImpl.class);
	public static final String DEFAULT_GROUP = "default";

	/**
	 * Fallback adapter: its empty group id is a prefix of any group id, and it returns names
	 * unchanged.
	 */
	private static MonitorNameAdapter DEFAULT_CONVERTER = new IdentityMonitorNameAdapter();

	static class IdentityMonitorNameAdapter implements MonitorNameAdapter {
		public String getGroupId() {
			return "";
		}

		public String convert(String id) {
			return id;
		}

	}

	/**
	 * Copy-on-write, so adapters can be registered while lookups iterate the list; registration
	 * order decides which adapter wins when several prefixes match.
	 */
	private final List<MonitorNameAdapter> nameAdapters = new CopyOnWriteArrayList<MonitorNameAdapter>();

	private MonitorPersister persister;

	protected final Map<String, MonitorGroup> monitorGroups = new ConcurrentHashMap<String, MonitorGroup>(50);

	private final Map<String, StatisticGroup> statisticGroups = new ConcurrentHashMap<String, StatisticGroup>(30);

	private boolean active = true;

	public MonitorPersister getMonitorPersister() {
		return persister;
	}

	public void setMonitorPersister(MonitorPersister persister) {
		ArgumentUtilities.validateIfNotNull(persister, "persister");
		this.persister = persister;
		// Setting a persister reloads stored monitors into this service right away.
		restoreState();
	}

	@Override
	public void setStorageFolder(File storage) {
		setMonitorPersister(new FileMonitorPersister(this, storage));
	}

	@Override
	public File getStorageFolder() {
		MonitorPersister monitorPersister = getMonitorPersister();
		// Only a file-based persister has a folder; any other persister, or none, yields null.
		if (monitorPersister instanceof FileMonitorPersister) {
			return ((FileMonitorPersister) monitorPersister).getStorage();
		}
		return null;
	}

	@Override
	public final Monitor start(String monitorId) {
		// The default group is created on demand; the cast relies on the group handing out
		// MonitorImpl instances.
		return ((MonitorImpl) getMonitor(DEFAULT_GROUP, monitorId)).start();
	}

	@Override
	public final Monitor start(String groupId, String monitorId) {
		return ((MonitorImpl) getMonitor(groupId, monitorId)).start();
	}

	@Override
	public Monitor access(String groupId, String monitorId) {
		return ((MonitorImpl) getMonitor(groupId, monitorId)).access();
	}

	@Override
	public Monitor access(String groupId, String monitorId, int units) {
		return ((MonitorImpl) getMonitor(groupId, monitorId)).access(units);
	}

	@Override
	public Monitor getMonitor(String groupId, String monitorId) {
		return getMonitorGroupImpl(groupId).get(monitorId);
	}

	@Override
	public Collection<MonitorGroup> getMonitorGroups() {
		return Collections.unmodifiableCollection(monitorGroups.values());
	}

	@Override
	public MonitorGroup getMonitorGroup(String groupId) {
		return getMonitorGroupImpl(groupId);
	}

	@Override
	public Collection<Monitor> getMonitors() {
		Collection<Monitor> monitors = CollectionUtilities.newList();
		for (MonitorGroup monitorGroup : getMonitorGroups()) {
			monitors.addAll(monitorGroup.getMonitors());
		}
		return monitors;
	}

	@Override
	public MonitorNameAdapter findMonitorNameAdapter(String groupId) {
		for (MonitorNameAdapter converter : nameAdapters) {
			// The first registered adapter whose group id is a prefix of groupId wins. For
			// example, if adapters for "net" and "net.http" are both registered, both match
			// "net.http.in", and the one registered first is returned. A null groupId throws
			// NullPointerException here.
			if (groupId.startsWith(converter.getGroupId())) {
				return converter;
			}
		}
		return DEFAULT_CONVERTER;
	}

	@Override
	public void registerMonitorNameAdapter(MonitorNameAdapter adapter) {
		nameAdapters.add(adapter);
	}

	@Override
	public void unregisterMonitorNameAdapter(MonitorNameAdapter adapter) {
		nameAdapters.remove(adapter);
	}

	@Override
	public void registerStatistic(String groupId, String statisticId, StatisticType type, int resolution,
			StatisticDataCollector collector) {
		StatisticGroupImpl statisticsGroup = getStatisticsGroupImpl(groupId);
		StatisticImpl statistic = new StatisticImpl(this, statisticsGroup, statisticId, type, resolution, collector);
		statisticsGroup.addStatistic(statistic);
	}

	@Override
	public StatisticGroup unregisterStatistic(String groupId, String statisticId) {
		// Statistic groups, unlike monitor groups, are not created on demand; an unknown id throws
		// MonitorException from getStatisticsGroupImpl.
		StatisticGroupImpl statisticsGroup = (StatisticGroupImpl) getStatisticsGroup(groupId);
		statisticsGroup.removeStatistic(statisticId);
		return statisticsGroup;
	}

	@Override
	public StatisticGroup registerStatisticGroup(String groupId, StatisticType type, int resolution,
			StatisticGroupDataCollector collector) {
		StatisticGroupImpl statisticsGroup;
		// The check and the put run under one lock, so two concurrent registrations of the same id
		// cannot both succeed; the second gets MonitorException.
		synchronized (statisticGroups) {
			if (statisticGroups.containsKey(groupId)) {
				throw new MonitorException("Statistic group '" + groupId + " already exists");
			}
			statisticsGroup = new StatisticGroupImpl(this, groupId, type, resolution, collector);
			statisticGroups.put(groupId, statisticsGroup);
		}
		return statisticsGroup;
	}

	@Override
	public StatisticGroup unregisterStatisticGroupCollector(String groupId) {
		StatisticGroupImpl statisticsGroup = (StatisticGroupImpl) getStatisticsGroup(groupId);
		// Clears the group's statistics but leaves the group and its collector registered.
		statisticsGroup.removeStatistics();
		return statisticsGroup;
	}

	@Override
	public Statistic getStatistic(String groupId, String statisticId) {
		return getStatisticsGroup(groupId).getStatistic(statisticId);
	}

	@Override
	public StatisticGroup getStatisticsGroup(String groupId) {
		return getStatisticsGroupImpl(groupId);
	}

	public void saveState() {
		if (getMonitorPersister() != null) {
			getMonitorPersister().storeMonitors();
		}
	}

	protected void restoreState() {
		if (getMonitorPersister() != null) {
			getMonitorPersister().restoreMonitors();
		}
	}

	@Override
	protected void doShutdown() {
		super.doShutdown();
		// Saved before the validity checks, so monitors reported below are persisted too; an
		// invalid monitor is only logged.
		saveState();

		for (MonitorGroup monitorGroup : monitorGroups.values()) {
			for (Monitor monitor : monitorGroup.getMonitors()) {
				if (!monitor.isValid()) {
					LOGGER.warn("Monitor '%s' from group '%s' was used incorrectly, start/stop not called in pairs",
							monitor.getId(), monitorGroup.getId());
				}
			}
		}
		
	}

	/**
	 * Reset all monitors held by this monitor engine.
	 */
	public void reset() {
		// Same lock as group creation in getMonitorGroupImpl, so clearing and creating do not
		// interleave.
		synchronized (monitorGroups) {
			monitorGroups.clear();
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		Collection<MonitorGroup> groups = getMonitorGroups();
		// Only groups that exist now are switched; the flag is stored after the loop.
		for (MonitorGroup group : groups) {
			group.setActive(active);
		}
		this.active = active;
	}

	@Override
	public String export() {
		return new MonitorExport(this).export();
	}

	/**
	 * Internal implementation for {@link #getMonitorGroup} that returns a {@link MonitorGroupImpl} type.
	 */
	private MonitorGroupImpl getMonitorGroupImpl(String groupId) {
		if (groupId == null) {
			// A null id is logged with the calling stack and mapped to the group "Null" instead of
			// failing.
			LOGGER.error("Null group id in " + ThreadUtilities.getCurrentExecutionStack());
			groupId = "Null";
		}
		// A lock-free read comes first; only a miss takes the lock and checks again, so two
		// threads asking for the same new group get the same instance.
		MonitorGroupImpl group = (MonitorGroupImpl) monitorGroups.get(groupId);
		if (group == null) {
			synchronized (monitorGroups) {
				group = (MonitorGroupImpl) monitorGroups.get(groupId);
				if (group == null) {
					group = new MonitorGroupImpl(this, groupId);
					monitorGroups.put(groupId, group);
				}
			}
		}
		return group;
	}

	private StatisticGroupImpl getStatisticsGroupImpl(String groupId) {
		if (!statisticGroups.containsKey(groupId)) {
			throw new MonitorException("Statistic group '" + groupId + "' doesn't exists");
		}
		return (StatisticGroupImpl) statisticGroups.get(groupId);
	}

	protected void execute(final Worker worker) {
		WorkerService.getInstance().execute(worker);
	}

	@Override
	protected void doPostInitialize() {
		super.doPostInitialize();

		// Starts the periodic save; saveState does nothing while no persister is set.
		WorkerService.getInstance().execute(new PersistMonitorsStatusWorker(this));
	}
}
