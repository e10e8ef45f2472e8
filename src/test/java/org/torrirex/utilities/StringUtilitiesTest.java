/*
 * Checks StringUtilities: truncation against a length limit, joining that skips empty pieces,
 * replacing ${name} variables through a resolver, and converting between hex text and bytes.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest {

	private static final String TEXT = "abcdefghijklmnopqrst";

	@Test
	void truncationKeepsTheAskedMaximum() {
		// The 20-character text cut to 12 keeps 5 leading and 4 trailing characters around "...",
		// so 5 + 3 + 4 = 12 and the ellipsis counts toward the maximum.
		assertEquals("abcde...qrst", StringUtilities.getTruncatedInMiddle(TEXT, 12));
		assertEquals("abcde...qrst", StringUtilities.getLimitedInMiddle(TEXT, 12));
		// At the end the cut is 9 characters plus "...", which is again 12 in all.
		assertEquals("abcdefghi...", StringUtilities.getTruncatedAtEnd(TEXT, 12));
		assertEquals("ijklmnopqrst", StringUtilities.getLimitedAtBeginnig(TEXT, 12, false));
		// With the flag set, "..." is put in front of the last 12 characters, so the result is 15
		// long and the marker falls outside the limit.
		assertEquals("...ijklmnopqrst", StringUtilities.getLimitedAtBeginnig(TEXT, 12, true));
		// Text already within the maximum comes back unchanged.
		assertEquals("abc", StringUtilities.getTruncatedInMiddle("abc", 12));
	}

	@Test
	void joinSkipsEmptyPiecesAndTheirGlue() {
		// Null and empty pieces are dropped together with their separator, so no comma is doubled
		// or left at either end.
		assertEquals("a,b", StringUtilities.join(",", "a", null, "b", ""));
		assertEquals("", StringUtilities.join(",", null, ""));
	}

	@Test
	void variablesAreReplacedAndHexRoundTrips() {
		// ${x} becomes 1 and ${z}, which the resolver maps to null, disappears. The unterminated
		// "${y" stays as written.
		assertEquals("x=1, ${y", StringUtilities.replaceVariables("x=${x}${z}, ${y", name -> "x".equals(name) ? "1" : null));
		// Parsing accepts mixed-case hex, while output is upper case with two digits per byte,
		// keeping the leading 00.
		assertEquals("00FF7F", StringUtilities.bytesToHexaString(StringUtilities.hexaStringToBytes("00ff7F")));
	}
}
