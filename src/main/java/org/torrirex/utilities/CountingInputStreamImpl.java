package org.torrirex.utilities;

import java.io.IOException;
import java.io.InputStream;

import org.torrirex.utilities.io.ProxyInputStream;

/**
 * The {@link IOUtilities.CountingInputStream} that the default IOFactory returns: counts the
 * bytes read through it, and the bytes skipped, as the stream is consumed.
 */
class CountingInputStreamImpl extends ProxyInputStream implements IOUtilities.CountingInputStream {

	private long count;

	public CountingInputStreamImpl(InputStream is) {
		super(is);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// -1 is the end of stream, not a byte.
		if (b != -1) {
			count++;
		}
		return b;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return (int) add(super.read(b));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return (int) add(super.read(b, off, len));
	}

	@Override
	public long skip(long n) throws IOException {
		return add(super.skip(n));
	}

	/**
	 * Adds a read or skip result to the count, ignoring the -1 of the end of stream.
	 */
	private synchronized long add(long n) {
		if (n > 0) {
			count += n;
		}
		return n;
	}

	@Override
	public synchronized long getByteCount() {
		return count;
	}

	@Override
	public synchronized long resetByteCount() {
		long previous = count;
		count = 0;
		return previous;
	}

}
