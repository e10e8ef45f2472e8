/*
 * Checks XMLUtilities end to end. It parses text into a DOM and dumps an element back to text that
 * parses to the same tree, then reads values with XPath and attribute lookup, and finally checks
 * text extraction and entity encoding.
 */
package org.torrirex.utilities.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XMLUtilitiesTest {

	@Test
	void dumpNodeWritesXmlThatParsesBackToTheSameTree() throws Exception {
		Document document = XMLUtilities.loadDom(new StringReader(
				"<a x=\"1\"><b/><c>text</c><d><e>t</e><f/></d></a>"));
		// Because the dump may contain formatting whitespace, it is compared only after every
		// whitespace character is stripped.
		String dump = XMLUtilities.dumpNode(document.getDocumentElement(), true);

		Document reparsed = XMLUtilities.loadDom(new StringReader(dump));
		// Stripping removes the space between the tag name and its attribute as well, which is why
		// the expected text reads "<ax=".
		assertEquals("<ax=\"1\"><b/><c>text</c><d><e>t</e><f/></d></a>", dump.replaceAll("\\s", ""));
		// The empty element b must come back as exactly one element after reparsing.
		assertEquals(1, reparsed.getElementsByTagName("b").getLength());
		assertEquals("text", XMLUtilities.evaluateAsString(reparsed, "/a/c"));
		assertEquals("t", XMLUtilities.evaluateAsString(reparsed, "/a/d/e"));
		assertEquals("1", XMLUtilities.getAttributeValue(reparsed.getDocumentElement(), "x"));
	}

	@Test
	void valuesAndEncodingFollowXmlRules() throws Exception {
		Document document = XMLUtilities.loadDom(new StringReader("<a> x <b>z</b>y <![CDATA[<q>]]></a>"));
		// Only the element's own text is taken: " x ", "y " and the CDATA "<q>". The child's "z"
		// is excluded, surrounding blanks are dropped, and the pieces are joined by single spaces.
		assertEquals("x y <q>", XMLUtilities.getValue(document.getDocumentElement()));
		// Markup characters become named entities, and the non-ASCII 'é' becomes the numeric
		// reference &#233;.
		assertEquals("&lt;a href=&quot;x&quot;&gt; &amp; &#233;", XMLUtilities.encode("<a href=\"x\"> & \u00e9"));
	}
}
