package org.torrirex.identifier.uuid;

import org.torrirex.identifier.UUIDGenerator;

public abstract class AbstractUUIDGenerator implements UUIDGenerator {
	@Override
	public String nextStringId() {
		return nextUUID().toString();
	}

	@Override
	public Object nextId() {
		return nextUUID();
	}

	@Override
	public long maxLength() {
		// A UUID holds 128 bits; minimum and maximum are equal, so the length is fixed.
		return 128;
	}

	@Override
	public long minLength() {
		return 128;
	}
}
