/*
 * Supplies random version 4 identifiers by wrapping java.util.UUID.randomUUID.
 */
package org.torrirex.identifier.uuid;

import org.torrirex.identifier.UUID;

public class UUID4Generator extends AbstractUUIDGenerator {
	@Override
	public UUID nextUUID() {
		return new UUIDImpl(java.util.UUID.randomUUID());
	}
}
