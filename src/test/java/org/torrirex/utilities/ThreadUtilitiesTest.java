package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ThreadUtilitiesTest {

	@Test
	@SuppressWarnings("deprecation")
	void defaultGroupsDifferInDaemonFlag() {
		assertTrue(ThreadUtilities.getDefaultDaemonThreadGroup().isDaemon());
		assertFalse(ThreadUtilities.getDefaultThreadGroup().isDaemon());
	}
}
