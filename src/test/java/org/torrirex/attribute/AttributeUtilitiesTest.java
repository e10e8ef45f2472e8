/*
 * Covers two attribute views. One is a DOM element parsed without namespace awareness. The other
 * is persistable attributes that a digester rule fills from an entry element; a second instance
 * bound to the same file loads them back. Both checks compare name-to-value maps built by read.
 */
package org.torrirex.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterFactory;
import org.torrirex.digester.Rule;
import org.torrirex.digester.RuleSet;
import org.w3c.dom.Document;

class AttributeUtilitiesTest {

	/**
	 * Pairs every listed name with its string value; a name listed twice keeps only its last
	 * value.
	 */
	private static Map<String, String> read(Attributes attributes) {
		Map<String, String> values = new HashMap<>();
		for (String name : attributes.getNames()) {
			values.put(name, attributes.getString(name));
		}
		return values;
	}

	@Test
	void domViewListsNamesOfADocumentParsedWithoutNamespaces() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<a id='1'/>".getBytes(StandardCharsets.UTF_8)));

		assertEquals(Map.of("id", "1"), read(AttributeUtilities.getAttributes(document.getDocumentElement())));
	}

	@Test
	void descriptorAttributesArePersistedAndReadBack(@TempDir Path folder) throws Exception {
		File file = folder.resolve("attributes.properties").toFile();
		PersistableAttributes stored = AttributeUtilities.newPersistableAttributes(false, file);
		Digester digester = DigesterFactory.newDigester();
		digester.addRuleSet(new RuleSet() {
			@Override
			protected void addRules(Digester digester) {
				digester.addRule("*/entry", new Rule() {
					@Override
					protected void begin() {
						// Runs at the start of each matching entry element and copies all of its
						// attributes into the stored instance, including the prefixed one.
						getAttributes().copyTo(stored);
					}
				});
			}
		});
		digester.parse(new StringReader("<entries xmlns:x='urn:x'><entry id='a' x:lang='fr'/></entries>"));

		PersistableAttributes loaded = AttributeUtilities.newPersistableAttributes(false, file, false);
		loaded.load();
		// The x prefix is declared on the root, and the attribute is expected back under its
		// prefixed name, x:lang.
		assertEquals(Map.of("id", "a", "x:lang", "fr"), read(loaded));
	}
}
