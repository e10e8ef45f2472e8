/*
 * Read view of one statistic: its id, group, type, resolution and count, plus series of timed
 * measurements read from a start date or from the latest values.
 */
package org.torrirex.monitor;

import java.util.Date;

public interface Statistic {
	String getId();

	StatisticGroup getStatisticGroup();

	Date getStartDate();

	long getCount();

	int getResolution();

	StatisticType getType();

	Measurement[] getLastValues(int resolutionMultiplier);

	Measurement[] getLastValues(int resolutionMultiplier, int points);

	Measurement[] getValues(long startDate, int resolutionMultiplier, int points);

	interface Measurement {

		long getTime();

		String getTimeAsString();

		float getValue();
	}
}
