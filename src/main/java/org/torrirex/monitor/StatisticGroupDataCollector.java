/*
 * Supplies a value per statistic id between start and stop calls.
 */
package org.torrirex.monitor;

public interface StatisticGroupDataCollector {
	void start();

	float getValue(String statisticId);

	void stop();
}
