/*
 * Checks identifier generators: bounded long generators that wrap or throw at their maximum, the
 * UUID naming the server session, and the carry of an alphanumeric generator.
 */
package org.torrirex.identifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;

class IdentifierGeneratorTest {

	@Test
	void longGeneratorStopsOrWrapsAtItsMaximum() {
		LongIdentifierGenerator wrapping = IdentifierGeneratorUtilities.getLongIdGenerator(true, 5, 8);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			ids.append(wrapping.nextLongId());
		}
		// Range 5 to 8 with wrapping gives 5, 6, 7 and then 5, 6 again, so 8 itself is never
		// returned.
		assertEquals("56756", ids.toString());

		LongIdentifierGenerator limited = IdentifierGeneratorUtilities.getLongIdGenerator(false, 0, 2);
		assertEquals(0, limited.nextLongId());
		assertEquals(1, limited.nextLongId());
		// Without wrapping, 0 and 1 are given and the call that would reach 2 throws.
		assertThrows(IllegalStateException.class, limited::nextLongId);
	}

	@Test
	void identifiersOfTheApplication() throws Exception {
		// the server session is named by a version 4 UUID
		String session = ExampleServer.start().getSession().getId();
		UUID uuid = IdentifierGeneratorUtilities.UUIDfromString(session);
		assertEquals(4, uuid.version());
		// Parsing and printing again must give back the same text.
		assertEquals(session, uuid.toString());

		StringIdentifierGenerator alphanumeric = IdentifierGeneratorUtilities.getAlphanumericGenerator(true, "Y");
		assertEquals("Y", alphanumeric.nextStringId());
		assertEquals("Z", alphanumeric.nextStringId());
		// After Z, the last digit, the id carries into a second position as 10.
		assertEquals("10", alphanumeric.nextStringId());
	}
}
