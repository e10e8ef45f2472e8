/*
 * Checks the default escapers: Java escaping leaves the single quote alone while JavaScript
 * escapes it, both write é as an upper-case unicode escape, SQL doubles quotes, and safeDOMId
 * turns dots and slashes into underscores.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EscapeUtilitiesTest {

	@Test
	void defaultFactoryEscapesJavaJavaScriptAndSql() {
		String text = "He didn't say, \"Stop!\"\t\u00e9\\";
		assertEquals("He didn't say, \\\"Stop!\\\"\\t\\u00E9\\\\", EscapeUtilities.escapeJava(text));
		assertEquals("He didn\\'t say, \\\"Stop!\\\"\\t\\u00E9\\\\", EscapeUtilities.escapeJavaScript(text));
		assertEquals("O''Brien", EscapeUtilities.escapeSql("O'Brien"));
		assertEquals("a_b_c", EscapeUtilities.safeDOMId("a.b/c"));
	}
}
