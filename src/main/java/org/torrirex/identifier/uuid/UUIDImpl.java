/*
 * Adapts java.util.UUID to the library's UUID interface by forwarding every query, comparison,
 * equality and string form to the wrapped instance.
 */
package org.torrirex.identifier.uuid;

import org.torrirex.identifier.UUID;

public class UUIDImpl implements UUID {
	private java.util.UUID uuid;

	public UUIDImpl(long mostSigBits, long leastSigBits) {
		this(new java.util.UUID(mostSigBits, leastSigBits));
	}

	public UUIDImpl(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public int clockSequence() {
		// For this method and for node and timestamp, java.util.UUID throws
		// UnsupportedOperationException unless the UUID is time-based (version 1), so random
		// version 4 values cannot answer them.
		return uuid.clockSequence();
	}

	@Override
	public int compareTo(UUID val) {
		// The argument must be a UUIDImpl; any other implementation fails the cast with
		// ClassCastException.
		return uuid.compareTo(((UUIDImpl) val).uuid);
	}

	@Override
	public long getLeastSignificantBits() {
		return uuid.getLeastSignificantBits();
	}

	@Override
	public long getMostSignificantBits() {
		return uuid.getMostSignificantBits();
	}

	@Override
	public long node() {
		return uuid.node();
	}

	@Override
	public long timestamp() {
		return uuid.timestamp();
	}

	@Override
	public int variant() {
		return uuid.variant();
	}

	@Override
	public int version() {
		return uuid.version();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UUIDImpl)) {
			return false;
		}
		return uuid.equals(((UUIDImpl) obj).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
