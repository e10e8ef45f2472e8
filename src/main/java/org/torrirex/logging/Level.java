package org.torrirex.logging;

/**
 * Log levels.
 */
public enum Level {
	TRACE, DEBUG, INFO, WARN, ERROR;

	/**
	 * @return true or false depending if this level is lesser or equal than the given level.
	 */
	public boolean lessOrEqualThat(Level level) {
		return this.ordinal() <= level.ordinal();
	}

	/**
	 * @return true or false depending if this level is greater or equal than the given level.
	 */
	public boolean greaterOrEqualThat(Level level) {
		// The order is TRACE < DEBUG < INFO < WARN < ERROR, taken from declaration order;
		// reordering the constants changes every level check.
		return this.ordinal() >= level.ordinal();
	}
}
