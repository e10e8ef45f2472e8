/*
 * Tests configurations built from command-line arrays, in which a dash-prefixed name takes the
 * values that follow it. It also tests the configuration of the shared started example
 * application. The parsing cases need no server. The later cases check where the started
 * configuration keeps its file, that a parameters layer adds and removes names, and that change
 * listeners see each set and each removal with old and new values.
 */
package org.torrirex.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrirex.Application;
import org.torrirex.ExampleServer;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;

class CommandLineConfigurationTest {

	@Test
	void commandLineIsReadBackThroughTypedGettersAndLayers() {
		Configuration configuration = ConfigurationFactory.newCommandLineConfiguration(
				new String[] { "-aurora.port", "8080", "-aurora.names", "ann", "bob", "-aurora.flag" });

		// A name followed by several values keeps them all, and a name with no value still counts
		// as present.
		assertEquals(8080, configuration.getInteger("aurora.port", 0));
		assertArrayEquals(new String[] { "ann", "bob" }, configuration.getStrings("aurora.names"));
		assertTrue(configuration.containsName("aurora.flag"));
	}

	@Test
	void valueBeforeAnyNameIsSkipped() {
		// The leading value has no name to belong to, so only the named pair after it is read.
		Configuration configuration = ConfigurationFactory.newCommandLineConfiguration(
				new String[] { "stray", "-aurora.port", "8080" });
		assertEquals(8080, configuration.getInteger("aurora.port", 0));
	}

	@Test
	void externalFileAndSystemPropertiesOverrideTheEnvironment(@TempDir Path folder) throws IOException {
		// Takes two existing environment variable names of word characters only and prefixes each
		// with env.; the test needs at least two such variables.
		Iterator<String> variables = System.getenv().keySet().stream().filter(name -> name.matches("\\w+")).iterator();
		String fileName = "env." + variables.next();
		String systemName = "env." + variables.next();
		Path file = folder.resolve("external.properties");
		Files.writeString(file, fileName + "=from-file\n");
		System.setProperty(systemName, "from-system");
		try {
			Configuration configuration = ConfigurationFactory.newCommandLineConfiguration(
					new String[] { "-" + AbstractConfiguration.CONFIGURATION_STORAGE_FILE, file.toString() });

			assertEquals("from-file", configuration.getString(fileName));
			assertEquals("from-system", configuration.getString(systemName));
		} finally {
			// Clearing the property in finally keeps it from leaking into later tests in the same
			// JVM.
			System.clearProperty(systemName);
		}
	}

	@Test
	void startedApplicationKeepsItsSettingsInTheConfigurationFolderAndTakesLayers() throws Exception {
		Application application = ExampleServer.start();
		Configuration configuration = application.getConfiguration();
		assertEquals(application.getConfigurationFolder(), configuration.getStorageFile().getParentFile());

		Parameters layer = ParameterUtilities.newParameters();
		layer.setString("example.layer", "from-layer");
		configuration.addParameters(layer);
		assertEquals("from-layer", configuration.getString("example.layer"));
		configuration.removeParameters(layer);
		assertFalse(configuration.containsName("example.layer"));
	}

	@Test
	void startedApplicationConfigurationTellsItsListenersOfChanges() throws Exception {
		Configuration configuration = ExampleServer.start().getConfiguration();
		List<String> changes = new ArrayList<>();
		ConfigurationChangedListener listener = event -> changes
				.add(event.getName() + " " + event.getOldValue() + " " + event.getNewValue());
		configuration.addConfigurationChangedListener(listener);
		try {
			configuration.setString("my.setting", "a");
			configuration.setString("my.setting", "b");
			configuration.remove("my.setting");
		} finally {
			// The configuration is shared by every test using the started application, so the
			// listener is removed even if a set throws.
			configuration.removeConfigurationChangedListener(listener);
		}
		// The first set reports null as its old value, and the removal reports null as its new
		// one.
		assertEquals(List.of("my.setting null a", "my.setting a b", "my.setting b null"), changes);
	}
}
