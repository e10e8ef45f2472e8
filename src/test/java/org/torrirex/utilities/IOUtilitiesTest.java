/*
 * Checks IOUtilities: the CRC-32 returned as an int, copying a stream to an output stream and to a
 * channel that takes only part of each buffer, counting copied bytes, and reading a stream as
 * text.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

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
		// The 20000 bytes have a 7 in the last place, so a copy that stops short or drops the last
		// chunk fails the check.
		byte[] data = new byte[20000];
		data[19999] = 7;
		// The cast picks the OutputStream overload of appendStream, which returns the number of
		// bytes copied.
		assertEquals(20000, IOUtilities.appendStream((java.io.OutputStream) counting, new ByteArrayInputStream(data)));
		assertEquals(20000, counting.getByteCount());
		assertEquals(7, sink.toByteArray()[19999]);
		// The two UTF-8 bytes of é come back as the single character, so the bytes are read as
		// UTF-8.
		assertEquals("h\u00e9", IOUtilities.getInputStreamAsString(new ByteArrayInputStream("h\u00e9".getBytes("UTF-8"))));
	}

	@Test
	void aChannelThatTakesPartOfEachBufferGetsTheWholeStream() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		WritableByteChannel partial = new WritableByteChannel() {
			public int write(ByteBuffer src) {
				// takes at most 100 bytes a call, as a socket channel may
				int count = Math.min(100, src.remaining());
				for (int i = 0; i < count; i++) {
					sink.write(src.get());
				}
				return count;
			}

			public boolean isOpen() {
				return true;
			}

			public void close() {
			}
		};
		byte[] data = new byte[20000];
		data[19999] = 7;
		// At 100 bytes a write, 20000 bytes need at least 200 write calls, so the copy must keep
		// writing until each buffer is drained.
		assertEquals(20000, IOUtilities.appendStream(partial, new ByteArrayInputStream(data)));
		assertEquals(20000, sink.size());
		assertEquals(7, sink.toByteArray()[19999]);
	}
}
