/*
 * Checks that parseQuery reverses encodeParameters, and that normalizePath and isRootPath turn raw
 * paths into a relative form without dot segments.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class URLUtilitiesTest {

	@Test
	void queriesParseAsTheInverseOfEncodeParameters() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// The expected query shows the encoding: a space becomes '+', '&' and '=' are
		// percent-escaped, 'é' becomes its UTF-8 bytes %C3%A9, and a null value gives the bare
		// name with no '='.
		parameters.put("a b", "x&y=\u00e9");
		parameters.put("flag", null);
		String query = URLUtilities.encodeParameters(parameters);
		assertEquals("a+b=x%26y%3D%C3%A9&flag", query);
		// The empty pairs from "&&" are ignored, and the bare "flag" parses back to null, so the
		// map equals the original.
		assertEquals(parameters, URLUtilities.parseQuery(query + "&&"));
		// For a repeated name the last value wins, and %20 decodes to a space.
		assertEquals("x y", URLUtilities.parseQuery("b=z&b=x%20y").get("b"));
	}

	@Test
	void pathsNormalizeWithoutLeadingSlashOrDotSegments() {
		// A backslash acts as a separator and the leading slash is dropped. "." is removed, "c/.."
		// cancels out, and the trailing slash is kept.
		assertEquals("a/b/d/", URLUtilities.normalizePath("/a\\b/./c/../d/"));
		// A ".." with nothing before it is simply dropped.
		assertEquals("x", URLUtilities.normalizePath("../x"));
		assertEquals("", URLUtilities.normalizePath("/"));
		// Both "/" and null count as the root.
		assertTrue(URLUtilities.isRootPath("/") && URLUtilities.isRootPath(null));
	}
}
