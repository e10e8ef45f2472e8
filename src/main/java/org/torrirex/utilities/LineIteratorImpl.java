package org.torrirex.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.NoSuchElementException;

import org.torrirex.exception.ExceptionUtilities;

/**
 * The {@link IOUtilities.LineIterator} that the default IOFactory returns. Lines are read one
 * ahead, without their line terminator. The reader is closed at the end of the lines, on a read
 * error or by {@link #close()}.
 */
class LineIteratorImpl implements IOUtilities.LineIterator {

	private final BufferedReader reader;

	/**
	 * The line read ahead by hasNext, null if none is pending.
	 */
	private String nextLine;

	private boolean finished;

	public LineIteratorImpl(Reader reader) {
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
	}

	@Override
	public boolean hasNext() {
		if (nextLine != null) {
			return true;
		}
		if (finished) {
			return false;
		}
		try {
			nextLine = reader.readLine();
		} catch (IOException e) {
			close();
			throw new IllegalStateException("Cannot read the next line", e);
		}
		if (nextLine == null) {
			close();
			return false;
		}
		return true;
	}

	@Override
	public String next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more lines");
		}
		String line = nextLine;
		nextLine = null;
		return line;
	}

	@Override
	public void remove() {
		ExceptionUtilities.throwUnsupportedOperation();
	}

	/**
	 * Closes the reader quietly; hasNext then returns false.
	 */
	@Override
	public void close() {
		finished = true;
		nextLine = null;
		IOUtilities.closeQuietly(reader);
	}

}
