/*
 * Chooses how each collected sample becomes a stored value.
 */
package org.torrirex.monitor;

public enum StatisticType {
    ABSOLUTE,
    DELTA,
    TIME_PERCENTAGE
}
