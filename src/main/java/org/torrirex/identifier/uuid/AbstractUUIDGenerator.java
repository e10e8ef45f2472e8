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
		// A UUID string is 36 characters; minimum and maximum are equal, so the length is fixed.
		return 36;
	}

	@Override
	public long minLength() {
		return 36;
	}
}
