package org.torrirex.utilities;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The {@link IOUtilities.CountingOutputStream} that the default IOFactory returns: counts the
 * bytes written through it.
 */
class CountingOutputStreamImpl extends FilterOutputStream implements IOUtilities.CountingOutputStream {

	private long count;

	public CountingOutputStreamImpl(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		add(1);
	}

	/**
	 * Counted once the wrapped stream has accepted the bytes, so a failed write is not counted.
	 */
	private synchronized void add(int n) {
		count += n;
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
