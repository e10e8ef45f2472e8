/*
 * Checks label escaping and text lookup in I18n's merged bundle, with a started example
 * application bound to ApplicationContext for each test.
 */
package org.torrirex.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;

class I18nTest {

	@BeforeEach
	void start() throws Exception {
		ApplicationContext.setApplication(ExampleServer.start());
	}

	@AfterEach
	void reset() {
		ApplicationContext.reset();
	}

	// labels

	@Test
	void doubleDiezLabelKeepsOneDiez() {
		// A leading ## escapes the marker: one # is dropped and the rest is returned as plain
		// text.
		assertEquals("#x", I18n.getLabel("##x"));
	}

	// merged bundles

	@Test
	void textsComeFromTheMergedBundle() {
		assertEquals("Initializing...", I18n.getText("aurora.startup.initialize"));
		// A single leading # makes getLabel look up the key that follows.
		assertEquals("Loading plug-ins...", I18n.getLabel("#aurora.startup.load.plugins"));
	}
}
