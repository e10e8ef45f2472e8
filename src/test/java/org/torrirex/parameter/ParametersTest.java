/*
 * Checks parameter sets: layers in composites, and transactions that buffer changes and show them
 * through their own view. It also covers conversion to Properties, URL encoding, sorted saving as
 * text and XML, failed saves and system parameters. Finally, a transaction on the started
 * application's configuration is checked, with its values read through a subset. Change events are
 * collected into lists, either by listen or by an inline listener.
 */
package org.torrirex.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrirex.ExampleServer;
import org.torrirex.configuration.Configuration;

class ParametersTest {

	/**
	 * Collects the given parameters' change events, in order, into a live list that assertions
	 * read after the changes.
	 */
	private static List<ParametersChangedEvent> listen(Parameters parameters) {
		List<ParametersChangedEvent> events = new ArrayList<>();
		parameters.addParametersChangedListener(events::add);
		return events;
	}

	@Test
	void removedLayerNoLongerForwardsItsEvents() {
		CompositeParameters composite = ParameterUtilities.newCompositeParameters();
		Parameters layer = ParameterUtilities.newParameters();
		composite.addParameters(layer);
		// Removed right after being added, so the composite must also stop listening to the layer.
		composite.removeParameters(layer);
		List<ParametersChangedEvent> events = listen(composite);

		layer.setString("a", "1");

		assertTrue(events.isEmpty());
	}

	@Test
	void transactionGivesEventsBackAndShowsItsBufferedChanges() {
		Parameters parameters = ParameterUtilities.newParameters();
		parameters.setString("x", "0");
		List<ParametersChangedEvent> events = listen(parameters);

		Transaction transaction = parameters.newTransaction();
		transaction.setString("a", "1");
		// Two: x from the parameters plus the buffered a, so the transaction's view shows both.
		assertEquals(2, transaction.size());
		transaction.remove("x");
		transaction.remove("a");
		// Empty, although x was removed only inside the transaction.
		assertTrue(transaction.isEmpty());
		transaction.setString("b", "2");
		transaction.clear();
		// clear drops the buffered b.
		assertNull(transaction.getString("b"));
		transaction.commit();
		parameters.setString("c", "3");
		parameters.newTransaction().ends();
		parameters.setString("d", "4");

		// After the commit, and after a transaction that ends without commit, the direct sets of c
		// and d must still reach the listener; three events in all are expected.
		assertEquals(3, events.size());
	}

	@Test
	void propertiesViewListsKeysAndValues() {
		Parameters parameters = ParameterUtilities.newParameters();
		parameters.setString("a", "1");
		Properties properties = ParameterUtilities.getParameters2Properties(parameters);

		assertEquals(Set.of("a"), properties.keySet());
		// The values hold exactly one entry, "1".
		assertEquals(List.of("1"), new ArrayList<>(properties.values()));
	}

	@Test
	void encodedParametersAreEncodedOnce() {
		Parameters parameters = ParameterUtilities.newParameters();
		parameters.setString("title", "A&B");
		// & is encoded once as %26; encoding twice would give %2526.
		assertEquals("title=A%26B", ParameterUtilities.encodeParameters(parameters));
	}

	@Test
	void savedFilesListTheNamesInOrder() throws IOException {
		Parameters parameters = ParameterUtilities.newParameters();
		// The names are added out of order, and both save forms must list them sorted as a, aa,
		// ab, b, c.
		for (String name : List.of("b", "aa", "c", "ab", "a")) {
			parameters.setString(name, "1");
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		parameters.save(text);
		parameters.saveAsXML(xml);

		// The text form is a # header, then one name=value line each.
		assertTrue(text.toString().matches("(?s)#.*\\na=1\\naa=1\\nab=1\\nb=1\\nc=1\\n"), text.toString());
		assertTrue(xml.toString().matches("(?s).*\"a\".*\"aa\".*\"ab\".*\"b\".*\"c\".*"), xml.toString());
	}

	@Test
	void failedSaveIsReported(@TempDir File folder) throws IOException {
		File blocker = new File(folder, "blocker");
		assertTrue(blocker.createNewFile());
		// The parent path is an ordinary file, so the properties file cannot be created under it.
		PersistableParameters parameters = ParameterUtilities.newPersistableParameters(false, new File(blocker, "p.properties"), false);
		parameters.setString("a", "1");
		assertThrows(IOException.class, parameters::save);
	}

	@Test
	void systemParametersReportEachChangeOnce() {
		Parameters system = ParameterUtilities.getSystemParameters();
		List<ParametersChangedEvent> systemEvents = listen(system);
		system.setString("example.parameters.test", "1");
		system.remove("example.parameters.test");
		// One set and one remove give exactly two events; a duplicate report of either would raise
		// the count.
		assertEquals(2, systemEvents.size());
	}

	@Test
	void startedApplicationConfigurationCommitsATransactionAsOneEvent() throws Exception {
		Configuration configuration = ExampleServer.start().getConfiguration();
		List<ParametersChangedEvent> events = new ArrayList<>();
		ParametersChangedListener listener = events::add;
		configuration.addParametersChangedListener(listener);
		// The subset has the prefix example.server, so its port and secure read
		// example.server.port and example.server.secure.
		Parameters subset = configuration.subset("example.server");
		try {
			Transaction transaction = configuration.newTransaction();
			transaction.setInteger("example.server.port", 8080);
			transaction.setBoolean("example.server.secure", true);
			transaction.commit();
			transaction.ends();
			// Two changes committed in one transaction arrive as a single event.
			assertEquals(1, events.size());
			assertEquals(8080, subset.getInteger("port", 0));
			assertTrue(subset.getBoolean("secure", false));

			configuration.setInteger("example.server.port", 9090);
			// A direct set outside the transaction adds its own event.
			assertEquals(2, events.size());
		} finally {
			// Removed in finally so the started application's configuration keeps no test
			// listener.
			configuration.removeParametersChangedListener(listener);
			subset.clear();
		}
	}
}
