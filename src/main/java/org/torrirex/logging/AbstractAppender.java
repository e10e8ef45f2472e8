package org.torrirex.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Aurora abstract appender.
 */
public abstract class AbstractAppender implements Appender {
	/**
	 * Append the input stream content in the appended resource.
	 * 
	 * @param is do append.
	 * @throws IOException on i/o errors.
	 */
	@Override
	public void append(InputStream is) throws IOException {
		// LoggerUtilities closes the input stream after the copy and flushes the output stream,
		// but leaves the output stream open.
		LoggerUtilities.append(getOutputStream(), is);
	}

	/**
	 * Append the reader content in the appended resource.
	 * 
	 * @param reader to append.
	 * @throws IOException on i/o errors.
	 */
	@Override
	public void append(Reader reader) throws IOException {
		// The reader is always closed by LoggerUtilities, even when the copy fails; the writer is
		// flushed but stays open.
		LoggerUtilities.append(getWriter(), reader);
	}
}
