package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IOUtilitiesTest {

	@Test
	void crc32OfTwoToTheThirtyOneOrMoreIsTheSameIntAsTheUnsignedValue() throws Exception {
		// CRC32 of "a" is 3904355907, above Integer.MAX_VALUE.
		assertEquals((int) 3904355907L, IOUtilities.getCRC32(new ByteArrayInputStream("a".getBytes("UTF-8"))));
	}

	@Test
	void streamsAreCopiedAndCounted() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		IOUtilities.CountingOutputStream counting = IOUtilities.newCountingOutputStream(sink);
		byte[] data = new byte[20000];
		data[19999] = 7;
		assertEquals(20000, IOUtilities.appendStream((java.io.OutputStream) counting, new ByteArrayInputStream(data)));
		assertEquals(20000, counting.getByteCount());
		assertEquals(7, sink.toByteArray()[19999]);
		assertEquals("h\u00e9", IOUtilities.getInputStreamAsString(new ByteArrayInputStream("h\u00e9".getBytes("UTF-8"))));
	}
}
