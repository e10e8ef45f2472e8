package org.torrirex.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Aurora log destination.
 */
public interface Appender {
	/**
	 * @return the appended output stream.
	 * @throws IOException on i/o errors.
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * @return the writer associated with output stream.
	 * @throws IOException on i/o errors.
	 */
	Writer getWriter() throws IOException;

	/**
	 * Append the input stream content in the appended resource.
	 * 
	 * @param is do append.
	 * @throws IOException on i/o errors.
	 */
	void append(InputStream is) throws IOException;

	/**
	 * Append the reader content in the appended resource.
	 * 
	 * @param reader to append.
	 * @throws IOException on i/o errors.
	 */
	void append(Reader reader) throws IOException;

	/**
	 * Flush the appender.
	 * 
	 * @throws IOException on i/o errors.
	 */
	void flush() throws IOException;
}
