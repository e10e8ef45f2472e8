package org.torrirex.monitor;

/**
 * A one method interface to collect values for a particular statistics.
 */
public interface StatisticDataCollector {
	/**
	 * Returns the current value for one statistic.
	 */
	float getValue();
}
