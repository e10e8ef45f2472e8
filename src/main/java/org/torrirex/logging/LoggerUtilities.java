package org.torrirex.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Log utility methods.
 */
public class LoggerUtilities {
	/**
	 * Failures while closing or printing are reported as warnings through this logger instead of
	 * being thrown.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(LoggerUtilities.class);
	private static int DEFAULT_BUFFER_SIZE = 1024;
	private static int bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * @return the appender buffer size.
	 */
	public static int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Set the appender buffer size used to copy reader to the appender.
	 * 
	 * @param bufferSize is the buffer size.
	 */
	public static void setBufferSize(int bufferSize) {
		// The new size applies to later append calls that take no explicit buffer size.
		LoggerUtilities.bufferSize = bufferSize;
	}

	/**
	 * Generate a stack trace from a throwable.
	 * 
	 * @param throwable to print.
	 * @return the stack trace message.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		printStackTrace(sw, throwable);
		return sw.toString(); // stack trace as a string
	}

	/**
	 * Print the stack trace of the given throwable to the given writer. If the throwable is null nothing is written in the writer.
	 * 
	 * @param writer output.
	 * @param throwable to print.
	 */
	public static void printStackTrace(Writer writer, Throwable throwable) {
		if (throwable == null) {
			return;
		}
		// Auto-flush is off, and the PrintWriter is never closed, so the caller's writer stays
		// open after the trace is printed.
		PrintWriter pw = new PrintWriter(writer, false);
		try {
			throwable.printStackTrace(pw);
		} finally {
			pw.flush();
			// PrintWriter swallows I/O errors, so checkError after the flush is the only sign that
			// writing the trace failed. The failure is logged, not thrown.
			if (pw.checkError()) {
				LOGGER.warn("Error closing print writer");
			}
		}
	}

	/**
	 * Append the input stream content to the output stream. Always close the {@link InputStream} at the end of the transfer.
	 *
	 * @param out is the output stream to append.
	 * @param in is the input stream to append in the output stream.
	 * @return the appended byte counts.
	 * @throws IOException on i/o errors.
	 */
	public static int append(OutputStream out, InputStream in) throws IOException {
		// Always close the input stream after the transfer
		return append(out, in, bufferSize, true);
	}

	/**
	 * Append the input stream content to the output stream.
	 *
	 * @param out is the output stream to append.
	 * @param in is the input stream to append in the output stream.
	 * @param bufferSize used to copy the input stream content to the output stream.
	 * @param closeInputStream is true to close the input stream at the end of the transfer.
	 * @return the transferred bytes count.
	 * @throws IOException on i/o errors.
	 */
	public static int append(OutputStream out, InputStream in, int bufferSize, boolean closeInputStream) throws IOException {
		byte[] content = new byte[bufferSize];
		int count;
		int totalCopied = 0;
		try {
			// A read may return fewer than bufferSize bytes, so only the first count bytes of the
			// buffer are written on each pass.
			while ((count = in.read(content, 0, bufferSize)) != -1) {
				out.write(content, 0, count);
				// The total is an int, so a transfer longer than Integer.MAX_VALUE bytes wraps to
				// a negative count.
				totalCopied += count;
			}
			// The output is flushed only after a complete copy, and it is never closed here. The
			// input is closed even when the copy throws, if requested.
			out.flush();
		} finally {
			if (closeInputStream) {
				in.close();
			}
		}
		return totalCopied;
	}

	/**
	 * Append the reader content to the writer. The reader is always closed at the end of the transfer.
	 *
	 * @param writer is the appended.
	 * @param reader is the appender.
	 * @return the appended characters count.
	 * @throws IOException on i/o errors.
	 */
	public static int append(Writer writer, Reader reader) throws IOException {
		return append(writer, reader, bufferSize);
	}

	/**
	 * Append the character reader content to the writer. The reader is always closed at the end of the transfer.
	 *
	 * @param writer is the appended.
	 * @param reader is the appender.
	 * @param bufferSize used to copy the reader content to the writer.
	 * @return the appender characters count.
	 * @throws IOException on i/o errors.
	 */
	public static int append(Writer writer, Reader reader, int bufferSize) throws IOException {
		char[] content = new char[bufferSize];
		int count;
		int totalCopied = 0;
		try {
			while ((count = reader.read(content, 0, bufferSize)) != -1) {
				writer.write(content, 0, count);
				totalCopied += count;
			}
			writer.flush();
		} finally {
			// The reader is closed whether or not the copy succeeded, and the writer is left open
			// for the caller.
			reader.close();
		}
		return totalCopied;
	}

	/**
	 * Generate a string with a repeated character.
	 * 
	 * @param c is the character to repeat.
	 * @param n the number of times.
	 * @return the string with a repeated character.
	 */
	public static String getStringOfChar(char c, int n) {
		// A count of zero or less gives an empty string; ('-', 3) gives "---".
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < n; i++) {
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * Close the output stream.
	 *
	 * @param out to close.
	 */
	public static void closeQuietly(OutputStream out) {
		// A null stream is ignored. Close failures are logged as warnings and never thrown, as in
		// the other closeQuietly methods.
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close output stream", e);
		}
	}

	/**
	 * Close the input stream.
	 *
	 * @param is to close.
	 */
	public static void closeQuietly(InputStream is) {
		if (is == null) {
			return;
		}
		try {
			is.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close input stream", e);
		}
	}

	/**
	 * Close the writer.
	 *
	 * @param writer to close.
	 */
	public static void closeQuietly(Writer writer) {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close writer", e);
		}
	}

	/**
	 * Close the reader.
	 *
	 * @param reader to close.
	 */
	public static void closeQuietly(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close reader", e);
		}
	}
}
