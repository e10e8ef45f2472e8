/*
 * Turns a byte size into a bucket label, using the boundaries in NumberUtilities.SIZES, which must
 * be ascending.
 */
package org.torrirex.monitor;

import org.torrirex.utilities.NumberUtilities;

public class MonitorUtilities {
	public static String getMonitorBySize(long size) {
		StringBuilder builder = new StringBuilder(20);
		long[] sizes = NumberUtilities.SIZES;
		int length = sizes.length;
		// Sizes at or below the first boundary, or at or above the last, get a raw number after
		// "<" or ">", not the formatted form used in between.
		if (size <= sizes[0]) {
			builder.append("< ").append(sizes[0]);
			return builder.toString();
		}

		if (size >= sizes[length - 1]) {
			builder.append("> ").append(sizes[length - 1]);
			return builder.toString();
		}

		// The first boundary at or above size closes the bucket. For example, a size above
		// sizes[1] and at most sizes[2] is labelled with sizes[1] and sizes[2] joined by " - ".
		for (int i = 1; i < length; i++) {
			long compareSize = sizes[i];
			if (compareSize >= size) {
				NumberUtilities.getBytesAsString(builder, sizes[i - 1], true);
				builder.append(" - ");
				NumberUtilities.getBytesAsString(builder, sizes[i], true);
				break;
			}
		}
		return builder.toString();
	}
}
