package org.torrirex.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineConfigurationTest {

	@Test
	void commandLineIsReadBackThroughTypedGettersAndLayers() {
		System.setProperty("aurora.test.system", "from-system");
		try {
			Configuration configuration = ConfigurationFactory.newCommandLineConfiguration(
					new String[] { "-aurora.port", "8080", "-aurora.names", "ann", "bob", "-aurora.flag" });

			assertEquals(8080, configuration.getInteger("aurora.port", 0));
			assertArrayEquals(new String[] { "ann", "bob" }, configuration.getStrings("aurora.names"));
			assertTrue(configuration.containsName("aurora.flag"));
			assertEquals("from-system", configuration.getString("aurora.test.system"));
		} finally {
			System.clearProperty("aurora.test.system");
		}
	}
}
