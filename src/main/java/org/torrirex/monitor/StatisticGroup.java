/*
 * Named set of statistics of one type, each looked up by id.
 */
package org.torrirex.monitor;

import java.util.Collection;

public interface StatisticGroup {

	String getId();

	Collection<Statistic> getStatistics();

	Statistic getStatistic(String statisticId);

	StatisticType getType();

}
