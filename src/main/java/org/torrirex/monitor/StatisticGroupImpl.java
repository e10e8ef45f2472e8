/*
 * Holds one group's statistics in a concurrent map keyed by id. When a group collector is given,
 * it also schedules a low-priority worker that samples every statistic once per resolution period.
 * Statistics are added by registration or created on first lookup. Every change to the map and
 * every sampling pass lock the same map, so a statistic never appears or vanishes partway through
 * a pass.
 */
package org.torrirex.monitor;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.worker.AbstractScheduledWorker;
import org.torrirex.worker.PrioritizableWorker;
import org.torrirex.worker.Priority;

final class StatisticGroupImpl implements StatisticGroup {
	private static Logger LOGGER = LoggerFactory.getLogger(StatisticGroupImpl.class);

	class StatisticWorker extends AbstractScheduledWorker implements PrioritizableWorker {
		StatisticWorker() {
			// The first run comes after half a resolution, then one every resolution, in
			// milliseconds. For example, 1000 gives 500 and then every 1000; integer division
			// turns 1 into 0.
			super(resolution / 2, resolution, TimeUnit.MILLISECONDS);
		}

		public Priority getPriority() {
			return Priority.LOW;
		}

		public String getName() {
			return "StatisticGroup-" + id;
		}

		public Object execute() throws Exception {
			if (collector != null) {
				collectValues();
			}
			return null;
		}

	}

	private final MonitorServiceImpl monitorService;

	private final String id;

	private final Map<String, Statistic> statistics = CollectionUtilities.newConcurrentMap();

	private final int resolution;

	private final StatisticType type;

	private final StatisticGroupDataCollector collector;

	public StatisticGroupImpl(final MonitorServiceImpl monitorService, final String id, final StatisticType type,
			final long resolution, final StatisticGroupDataCollector collector) {
		this.monitorService = monitorService;
		this.id = id;
		this.collector = collector;
		// Narrowed to int. The worker below reads this field and id in its constructor, so both
		// must be set before it is created.
		this.resolution = (int) resolution;
		this.type = type;
		if (collector != null) {
			LOGGER.info("Start statistic group " + id + " collector with resolution " + resolution + " ms");

			monitorService.execute(new StatisticWorker());
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public StatisticType getType() {
		return type;
	}

	@Override
	public Collection<Statistic> getStatistics() {
		return statistics.values();
	}

	protected void removeStatistic(final String name) {
		synchronized (statistics) {
			statistics.remove(name);
		}
	}

	protected void removeStatistics() {
		synchronized (statistics) {
			statistics.clear();
		}
	}

	@Override
	public Statistic getStatistic(final String id) {
		// An unknown id is created and stored on the spot, so lookups never return null. Each new
		// id adds a statistic that later sampling passes include.
		synchronized (statistics) {
			StatisticImpl statistic = (StatisticImpl) statistics.get(id);
			if (statistic == null) {
				statistic = new StatisticImpl(monitorService, this, id);
				statistics.put(id, statistic);
			}
			return statistic;
		}
	}

	public void addStatistic(final StatisticImpl statistic) {
		synchronized (statistics) {
			statistics.put(statistic.getId(), statistic);
		}
	}

	protected synchronized void setCollector() {
	}

	public int getResolution() {
		return resolution;
	}

	private void collectValues() {
		if (collector == null) {
			return;
		}

		synchronized (statistics) {
			// Start and stop bracket each pass; stop sits in finally, so it runs even if getValue
			// or collectValue throws.
			collector.start();
			try {
				// One timestamp is taken per pass and shared by every statistic sampled in it.
				final long time = System.currentTimeMillis();
				final Set<Map.Entry<String, Statistic>> entries = statistics.entrySet();
				for (final Map.Entry<String, Statistic> entry : entries) {
					final float value = collector.getValue(entry.getKey());
					final StatisticImpl statistic = (StatisticImpl) entry.getValue();
					statistic.collectValue(time, value, type);
				}
			} finally {
				collector.stop();
			}
		}
	}
}
