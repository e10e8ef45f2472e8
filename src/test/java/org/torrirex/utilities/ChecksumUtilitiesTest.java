/*
 * Checks each checksum type against well-known values: CRC-32 of "a", Adler-32 of the empty
 * string, and MD5 and SHA-1 of "abc", digests as upper-case hex and CRC-32 as an unsigned decimal.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChecksumUtilitiesTest {

	@Test
	void checksumsAreTheStandardValuesOfTheUtf8Bytes() {
		assertEquals("3904355907", ChecksumUtilities.checksum("a", ChecksumUtilities.Type.CRC32));
		assertEquals("1", ChecksumUtilities.checksum("", ChecksumUtilities.Type.ADLER32));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", ChecksumUtilities.checksum("abc", ChecksumUtilities.Type.MD5));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D",
				ChecksumUtilities.checksum("abc", ChecksumUtilities.Type.SHA1));
	}
}
