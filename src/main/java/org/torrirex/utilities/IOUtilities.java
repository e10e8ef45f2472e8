package org.torrirex.utilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.logging.LoggerUtilities;
import org.torrirex.utilities.io.BlockingBufferedInputStream;

/**
 * Utililty for streams related operations
 */
public final class IOUtilities {

	/**
	 * Only the channel and RandomAccessFile close helpers use this; the stream, reader and writer
	 * variants leave logging to LoggerUtilities.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(IOUtilities.class);
	
	/**
	 * Used by {@link #getStreamSize(InputStream)} when file length is unknow
	 */
	public static final int UNKNOW_SIZE = Integer.MIN_VALUE;
	
	/**
	 * 8 * 1024 = 8192 bytes, the starting value of bufferSize.
	 */
	private static int DEFAULT_BUFFER_SIZE = 1024 * 8;
	
	/**
	 * Every copy helper in this class reads this at call time, so setBufferSize changes all later
	 * copies in the JVM, not only the caller's.
	 */
	private static int bufferSize = DEFAULT_BUFFER_SIZE;
	
	/**
	 * Empty array data
	 */
	public static final byte[] BYTE_EMPTY = new byte[0];

	private static IOFactory ioFactory;

	static {
		// The default factory is installed at class load; setIOFactory replaces it for all later
		// new* and lineIterator calls.
		ioFactory = new IOFactoryImpl();
	}

	/**
	 * Returns the {@link IOFactory}
	 * @return the factory
	 * @throws IllegalStateException if no factory can be found 
	 */
	public static IOFactory getIOFactory() {
		if (ioFactory == null) {
			throw new IllegalStateException("There is no IOFactory");
		}
		
		return ioFactory;
	}
	
	/**
	 * Set the {@link IOFactory} that will be returned by {@link #getIOFactory()}
	 * @param factory the factory
	 * @throws IllegalArgumentException if the factory is null
	 */
	public static void setIOFactory(IOFactory factory) {
		ArgumentUtilities.validateIfNotNull(factory, "factory");
		
		// Streams already created keep the old factory's types; only later calls use the new
		// factory.
		ioFactory = factory;
	}
	
	/**
	 * Used internally for read / write operations
	 * @return the buffer size
	 */
	public static int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Used internally for read / write operations
	 */
	public static void setBufferSize(int bufferSize) {
		// There is no range check. A negative value makes the next ByteBuffer.allocate or
		// StringWriter construction in this class throw IllegalArgumentException.
		IOUtilities.bufferSize = bufferSize;
	}
	
	/**
	 * Utility that return an empty input stream
	 * @return the input stream
	 */
	public static InputStream getEmptyInputStream() {
		return new ByteArrayInputStream(BYTE_EMPTY);
	}

	/**
	 * Returns an {@link InputStream} contents as {@link String}
	 * @param is the input stream
	 * @return the contents
	 * @throws IOException if there are errors during reading operations or
	 * {@link InputStream} cannot be closed
	 * @throws IllegalArgumentException if is is null
	 * @see InputStream
	 * @see #getMemoryInputStream(InputStream)
	 */
	public static String getInputStreamAsString(InputStream is)
			throws IOException {
		// The whole stream is decoded into memory, and getReaderAsString closes the reader
		// afterwards.
		return getReaderAsString(EncodingUtilities.getReader(is));
	}

	/**
	 * Get {@link InputStream} bytes content with specific {@link Charset} as {@link String}
	 * @param is {@link InputStream}
	 * @param encoding the charset
	 * @return the string
	 * @throws IOException if there is a problem reading
	 * @throws IllegalArgumentException if is is null
	 * @see EncodingUtilities
	 */
	public static String getInputStreamAsString(InputStream is, String encoding) throws IOException {
		return getReaderAsString(EncodingUtilities.getReader(is, encoding));
	}

	/**
	 * Returns the {@link Reader} contents as {@link String}
	 * @param reader the reader
	 * @return the string
	 * @throws IOException if there are problems on reading
	 * @throws IllegalArgumentException if reader is null
	 */
	public static String getReaderAsString(Reader reader) throws IOException {
		ArgumentUtilities.validateIfNotNull(reader, "reader");

		// bufferSize is only the initial capacity; the writer grows as content is appended.
		StringWriter sw = new StringWriter(bufferSize);
		try {
			appendCharacters(sw, reader);
		} finally {
			// This runs even when the copy throws. A failed close is logged, not thrown, so
			// callers see the copy's exception.
			closeQuietly(reader);
		}

		return sw.toString();
	}
	
	/**
	 * Calculate the {@link InputStream} content size (in bytes) without load it in memory
	 * @param is the input stream
	 * @return the size (in bytes)
	 * @throws IOException if there are errors during reading operations or
	 * {@link InputStream} cannot be closed
	 * @throws IllegalArgumentException if is is null
	 */
	public static long getInputStreamNULL(InputStream is) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		// Bytes are read and discarded, so memory use stays at one buffer whatever the length. The
		// stream is consumed and closed, so it can't be read again.
		byte[] buffer = new byte[bufferSize];
		long total = 0;
		int count;
		try {
			while ((count = is.read(buffer)) != -1) {
				total += count;
			}
		} finally {
			is.close();
		}
		return total;
	}

	/**
	 * Returns the content of {@link InputStream} as byte[]
	 * @param is the input stream
	 * @return the contents
	 * @throws IOException if there are errors during reading operations or
	 * {@link InputStream} cannot be closed
	 * @throws IllegalArgumentException if is is null
	 * @see InputStream
	 * @see #getMemoryInputStream(InputStream)
	 */
	public static byte[] getInputStreamBytes(InputStream is) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This overload closes is after copying, so the caller must not reuse it.
		appendStream(out, is);
		
		return out.toByteArray();
	}
	
	/**
	 * Get {@link InputStream} as {@link ByteArrayInputStream} (load all content in memory).
	 * After this, can be used counted operation and reset to close by {@link ClassUtilities#getResourceAsStream(String)}
	 * for example.<br>
	 * Use this method with carefully {@link InputStream}, is not recommended for streams like {@link FileInputStream}
	 * or other with too much data
	 * @param is {@link InputStream}
	 * @return the {@link ByteArrayInputStream}
	 * @throws IOException if exits a problem reading {@link InputStream}
	 * @throws IllegalArgumentException if is is null
	 * @see #getInputStreamAsString(InputStream)
	 * @see #getInputStreamBytes(InputStream)
	 * @see EncodingUtilities
	 * @see #getReaderAsString(Reader)
	 */
	public static InputStream getMemoryInputStream(InputStream is) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		// All content is buffered first, so the returned stream supports mark/reset and
		// available() reports the full length.
		byte[] data = getInputStreamBytes(is);
		if (data == null) {
			return new ByteArrayInputStream(BYTE_EMPTY);
		}
		
		return new ByteArrayInputStream(data);
	}
	
	/**
	 * helper to appending stream to {@link WritableByteChannel}
	 * @param wbc the destination stream
	 * @param is the source stream
	 * @return the bytes copied
	 * @throws IOException if exits a problem writting / reading
	 * @see Channels#newChannel(InputStream)
	 * @see Channels#newInputStream(ReadableByteChannel)
	 */
	public static int appendStream(WritableByteChannel wbc, InputStream is) throws IOException {
		int totalCopied = 0;
		try {
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			// Reads go straight into the buffer's backing array and leave position at 0, so only
			// limit marks how many bytes are valid.
			byte[] bufferArray = buffer.array();
	 		int count;
			while ((count=is.read(bufferArray)) != -1) {
				// Example: with an 8192-byte buffer and a 3000-byte read, limit 3000 makes write
				// see bytes 0..2999 and no stale data from an earlier pass.
				buffer.limit(count);
				while (buffer.hasRemaining()) {
					totalCopied += wbc.write(buffer);
				}
				// This restores limit to capacity and position to 0 for the next read.
				buffer.clear();
			}
		} finally {
			// Only the source is closed; wbc stays open for the caller.
			closeQuietly(is);
		}

		return totalCopied;
	}
	
	/**
	 * helper to appending {@link ReadableByteChannel} stream to {@link WritableByteChannel}
	 * @param wbc the destination stream
	 * @param rbc the source stream
	 * @return the bytes copied
	 * @throws IOException if exits a problem writting / reading
	 * @see Channels#newChannel(InputStream)
	 * @see Channels#newInputStream(ReadableByteChannel)
	 */
	public static int appendStream(WritableByteChannel wbc, ReadableByteChannel rbc) throws IOException {
		int totalCopied = 0;

		try {
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

			// The loop continues after EOF while bytes remain in the buffer, so data left by a
			// partial write is drained before returning.
			while (rbc.read(buffer) != -1 || buffer.position() > 0) {
				// This switches from filling to draining: limit becomes the number of bytes held
				// and position becomes 0.
				buffer.flip();
				totalCopied += wbc.write(buffer);
				// Unwritten bytes move to the front and the rest reopens for reading. Example:
				// 8192 held and 5000 written leaves 3192 at index 0, and the next read appends
				// after them.
				buffer.compact();
			}
		} finally {
			// Only rbc is closed; wbc stays open.
			closeQuietly(rbc);
		}

		return totalCopied;
	}
	
	/**
	 * Utility to append {@link InputStream} to {@link OutputStream}
	 * just append some bytes to {@link OutputStream}
	 * @param out the destination
	 * @param is the contents
	 * @return bytes appended
	 * @throws IOException on copy error
	 * @throws IllegalArgumentException if out or is are null or
	 * {@link OutputStream} or {@link InputStream} cannot be closed
	 */
	public static int appendStream(OutputStream out, InputStream is) throws IOException {
		// This always asks for the input to be closed after copying.
		return appendStream(out, is, true);
	}

	/**
	 * Utility to append {@link InputStream} to {@link OutputStream}
	 * just append some bytes to {@link OutputStream}
	 * @param out the destination
	 * @param is the contents
	 * @param closeInputStream if true, the {@link InputStream} will be closed
	 * @return bytes appended
	 * @throws IOException on copy error or {@link OutputStream}
	 * cannot be closed (if requested to close by enabled closeInputStream param)
	 * @throws IllegalArgumentException if out or is are null
	 */
	public static int appendStream(OutputStream out, InputStream is, boolean closeInputStream) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		ArgumentUtilities.validateIfNotNull(out, "out");
		
		// The copy uses the current shared bufferSize.
		return LoggerUtilities.append(out, is, bufferSize, closeInputStream);
	}
	
	/**
	 * Append {@link Reader} content to {@link Writer}
	 * @param writer the destination
	 * @param reader the source reader
	 * @return the characters appended
	 * @throws IOException if there are errors on reading or writting data
	 * @throws IllegalArgumentException if reader or writer are null
	 */
	public static int appendCharacters(Writer writer, Reader reader) throws IOException {
		ArgumentUtilities.validateIfNotNull(reader, "reader");
		ArgumentUtilities.validateIfNotNull(writer, "writer");
		
		return LoggerUtilities.append(writer, reader, bufferSize);
	}
	
	/**
	 * Return stream available size aviable only for string based streams that allow to get allocated size (
	 * {@link FileInputStream} and {@link ByteArrayInputStream}), the other will return the default value
	 * @param is the input stream
	 * @return the length or the default value
	 * @throws IOException if happen a io related error
	 * @throws IllegalArgumentException if is is null
	 */
	public static long getStreamSize(InputStream is, long defaultSize) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		if (is instanceof ByteArrayInputStream) {
			// For a ByteArrayInputStream, available() is the bytes left from the current position,
			// not the array length. A 100-byte stream with 30 bytes already read reports 70.
			return ((ByteArrayInputStream)is).available();
		} else if (is instanceof FileInputStream) {
			// For a FileInputStream, available() is an estimate of the bytes remaining from the
			// current position, not the total file length once reading has started.
			return is.available();
		}

		// Any other stream type gets defaultSize without being read, so its position is untouched.
		return defaultSize;
	}
	
	/**
	 * {@link #getStreamSize(InputStream, long)} with a predefined value {@link IOUtilities#UNKNOW_SIZE}
	 * as default value
	 * @param is the input stream
	 * @return the length or the default value
	 * @throws IOException if happen a io related error
	 * @throws IllegalArgumentException if is is null
	 */
	public static long getStreamSize(InputStream is) throws IOException {
		// UNKNOW_SIZE is Integer.MIN_VALUE widened to -2147483648L, a value no real size takes, so
		// it can't be confused with an empty stream's 0.
		return getStreamSize(is, UNKNOW_SIZE);
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param rbc the object
	 */
	public static void closeQuietly(ReadableByteChannel rbc) {
		// null is accepted, so this can be called from a finally block whether or not the channel
		// was opened.
		if (rbc == null) {
			return;
		}

		try {
			rbc.close();
		} catch (IOException e) {
			// Close failures are logged at warn level and never propagated.
			LOGGER.warn("Cannot close writable byte channel", e);
		}
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param wbc the object
	 */
	public static void closeQuietly(WritableByteChannel wbc) {
		if (wbc == null) {
			return;
		}

		try {
			wbc.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close writable byte channel", e);
		}
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param raf the object
	 */
	public static void closeQuietly(RandomAccessFile raf) {
		if (raf == null) {
			return;
		}

		try {
			raf.close();
		} catch (IOException e) {
			LOGGER.warn("Cannot close random access file", e);
		}
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param out the object
	 */
	public static void closeQuietly(OutputStream out) {
		LoggerUtilities.closeQuietly(out);
	}

	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param is the object
	 */
	public static void closeQuietly(InputStream is) {
		LoggerUtilities.closeQuietly(is);
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param writer the object
	 */
	public static void closeQuietly(Writer writer) {
		LoggerUtilities.closeQuietly(writer);
	}
	
	/**
	 * Utility related with {@link Closeable} that log rather than throwing an exception
	 * @param reader the object
	 */
	public static void closeQuietly(Reader reader) {
		LoggerUtilities.closeQuietly(reader);
	}
	
	/**
	 * Wraps an {@link InputStream} in order to provided the ability of count the bytes read.
	 * @param is the {@link InputStream}
	 * @return the counting input stream
	 * @throws IllegalArgumentException if is is null
	 */
	public static CountingInputStream newCountingInputStream(InputStream is) {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		return getIOFactory().newCountingInputStream(is);
	}

	/**
	 * Wraps an {@link OutputStream} in order to provided the ability of count the bytes writtent
	 * @param out the {@link OutputStream}
	 * @return the counting output stream
	 * @throws IllegalArgumentException if out is null
	 */
	public static CountingOutputStream newCountingOutputStream(OutputStream out) {
		ArgumentUtilities.validateIfNotNull(out, "out");
		
		return getIOFactory().newCountingOutputStream(out);
	}

	/**
	 * Buffered {@link InputStream} where all read operations
	 * are blocking until read all data
	 * @param is the {@link InputStream}
	 * @return the buffered InputStream
	 * @throws IllegalArgumentException if is is null
	 */
	public static InputStream newBlockingBufferedInputStream(InputStream is) {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		return getIOFactory().newBlockingBufferedInputStream(is);
	}
	
	/**
	 * Buffered {@link InputStream} with specific buffer size where all read operations
	 * are blocking until read all data
	 * @param is the {@link InputStream}
	 * @param bufferSize buffer size
	 * @return the buffered InputStream
	 * @throws IllegalArgumentException if is is null or bufferSize is less than 1
	 */
	public static InputStream newBlockingBufferedInputStream(InputStream is, int bufferSize) {
		ArgumentUtilities.validateIfNotNull(is, "is");
		ArgumentUtilities.validateIfGreaterThat(bufferSize, 0L, "bufferSize");
		
		return getIOFactory().newBlockingBufferedInputStream(is, bufferSize);
	}
	
	/**
	 * Utility that returns {@link BufferedOutputStream} from {@link IOFactory} of {@link IOUtilities}
	 * @param out the output stream
	 * @return the stream
	 * @throws IllegalArgumentException if out is null
	 * @see #newBlockingBufferedOutputStream(OutputStream)
	 * @see #newBlockingBufferedOutputStream(OutputStream, int)
	 * @see #newBufferedOutputStream(OutputStream, int)
	 * @see #getIOFactory()
	 */
	public static OutputStream newBufferedOutputStream(OutputStream out) {
		ArgumentUtilities.validateIfNotNull(out, "out");

		return getIOFactory().newBufferedOutputStream(out);
	}

	/**
	 * Utility that returns {@link BufferedOutputStream} from {@link IOFactory} of {@link IOUtilities}
	 * @param out the output stream
	 * @param bufferSize the size of buffer in bytes
	 * @return the stream
	 * @throws IllegalArgumentException if out is null
	 * @see #newBlockingBufferedOutputStream(OutputStream)
	 * @see #newBlockingBufferedOutputStream(OutputStream, int)
	 * @see #newBufferedOutputStream(OutputStream, int)
	 * @see #getIOFactory()
	 */
	public static OutputStream newBufferedOutputStream(OutputStream out, int bufferSize) {
		// There is no size check here. The default factory's BufferedOutputStream throws
		// IllegalArgumentException when bufferSize is 0 or less.
		ArgumentUtilities.validateIfNotNull(out, "out");

		return getIOFactory().newBufferedOutputStream(out, bufferSize);
	}
	
	/**
	 * Utility that returns {@link OutputStream} with default buffering from {@link IOFactory} of {@link IOUtilities}
	 * @param out the output stream
	 * @return the stream
	 * @throws IllegalArgumentException if out is null
	 * @see #newBlockingBufferedOutputStream(OutputStream)
	 * @see #newBlockingBufferedOutputStream(OutputStream, int)
	 * @see #newBufferedOutputStream(OutputStream)
	 * @see #newBufferedOutputStream(OutputStream, int)
	 * @see #getIOFactory()
	 */
	public static OutputStream newBlockingBufferedOutputStream(OutputStream out) {
		ArgumentUtilities.validateIfNotNull(out, "out");

		return getIOFactory().newBlockingBufferedOutputStream(out);
	}
	
	/**
	 * Utility that returns {@link OutputStream} with specific buffering from {@link IOFactory} of {@link IOUtilities}
	 * @param out the output stream
	 * @param bufferSize the size of buffer on bytes
	 * @return the stream
	 * @throws IllegalArgumentException if out is null
	 * @see #newBlockingBufferedOutputStream(OutputStream)
	 * @see #newBlockingBufferedOutputStream(OutputStream, int)
	 * @see #newBufferedOutputStream(OutputStream)
	 * @see #newBufferedOutputStream(OutputStream, int)
	 * @see #getIOFactory()
	 */
	public static OutputStream newBlockingBufferedOutputStream(OutputStream out, int bufferSize) {
		ArgumentUtilities.validateIfNotNull(out, "out");

		return getIOFactory().newBlockingBufferedOutputStream(out, bufferSize);
	}

	/**
	 * Utility to iterate over lines in an {@link InputStream} and UTF-8 defined charset
	 * @param is the input stream
	 * @return the line iterator
	 * @throws IOException if exits problem related to reading
	 * @throws IllegalArgumentException if is is null
	 * @see LineIterator
	 * @see #lineIterator(InputStream, String)
	 */
	public static LineIterator lineIterator(InputStream is) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		// The charset is fixed to UTF-8 instead of the platform default.
		return getIOFactory().lineIterator(is, "UTF-8");
	}

	/**
	 * Utility to iterate over lines in an {@link InputStream} and charset randomly defined
	 * @param is the input stream
	 * @param encoding the encoding / charset
	 * @return the line iterator
	 * @throws IOException if exits problem related to reading
	 * @throws IllegalArgumentException if is is null
	 * @see LineIterator
	 * @see EncodingUtilities
	 * @see #lineIterator(InputStream, String)
	 */
	public static LineIterator lineIterator(InputStream is, String encoding) throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		
		return getIOFactory().lineIterator(is, encoding);
	}
	
	/**
	 * Utility to iterate over lines in an {@link File} and charset randomly defined
	 * @param file the input stream
	 * @return the line iterator
	 * @throws IOException if exits problem related to reading
	 * @throws IllegalArgumentException if is is null
	 * @see LineIterator
	 * @see #lineIterator(InputStream, String)
	 */
	public static LineIterator lineIterator(File file) throws IOException {
		// FileReader decodes with the platform default charset, unlike lineIterator(InputStream),
		// which uses UTF-8.
		return lineIterator(new FileReader(file));
	}
	
	/**
	 * Utility to iterate over lines in an {@link Reader} and charset randomly defined
	 * @param reader the reader
	 * @return the line iterator
	 * @throws IllegalArgumentException if reader is null
	 * @see LineIterator
	 * @see #lineIterator(Reader)
	 */
	public static LineIterator lineIterator(Reader reader) {
		ArgumentUtilities.validateIfNotNull(reader, "reader");
		
		return getIOFactory().lineIterator(reader);
	}

	/**
	 * Utility to get CRC 32 checksum for {@link InputStream}
	 * @param is the {@link InputStream}
	 * @return the checksum
	 * @throws IOException on {@link InputStream} is invalid
	 */
	public static int getCRC32(InputStream is) throws IOException {
		String crc32 = ChecksumUtilities.checksum(is, ChecksumUtilities.Type.CRC32);
		return (int) Long.parseLong(crc32);
	}

	/**
	 * Base interface for iterate over lines in stream
	 * @see IOUtilities#lineIterator(File)
	 * @see IOUtilities#lineIterator(InputStream)
	 */
	public static interface LineIterator extends Iterator<String>{
		
		/**
		 * Close the iterator
		 */
		void close();
	}

	/**
	 * Base interface for count the bytes writes in {@link OutputStream} outcouting
	 * the bytes flushed
	 */
	public static interface CountingOutputStream {
		
		/**
		 * Returns the bytes flushed
		 * @return the bytes
		 */
		long getByteCount();

		/**
		 * Returns the bytes flushed and restart the counter
		 * @return the bytes
		 */
		long resetByteCount(); 
	}
	
	/**
	 * Base interface for count the bytes read in {@link InputStream} without reading fill
	 * {@link InputStream}
	 */
	public static interface CountingInputStream {
		
		/**
		 * Returns the bytes readed
		 * @return the bytes
		 */
		long getByteCount();

		/**
		 * Returns the bytes readed and restart the counter
		 * @return the bytes
		 */
		long resetByteCount(); 
	}
	
	/**
	 * Factory for perform stream / reader operations
	 * @see IOUtilities#setIOFactory(IOFactory)
	 */
	public static interface IOFactory {
		
		/**
		 * Wrap the {@link InputStream} with an buffered {@link InputStream} that
		 * count the bytes read 
		 * @param is the {@link InputStream}
		 * @return the counting {@link InputStream}
		 * @see CountingInputStream
		 */
		CountingInputStream newCountingInputStream(InputStream is);

		/**
		 * Wrap the {@link OutputStream} with an {@link OutputStream} that
		 * count the bytes written
		 * @param out the {@link OutputStream}
		 * @return the counting {@link OutputStream}
		 * @see CountingOutputStream
		 */
		CountingOutputStream newCountingOutputStream(OutputStream out);
		
		/**
		 * Wraps an {@link InputStream} returning a buffered {@link InputStream} in order
		 * to best performance performing blocking operations
		 * @param is the {@link InputStream}
		 * @return the {@link InputStream}
		 */
		InputStream newBlockingBufferedInputStream(InputStream is);
		
		/**
		 * Wraps an {@link InputStream} returning a buffered {@link InputStream} in order
		 * to best performance performing blocking operations
		 * @param is the {@link InputStream}
		 * @param bufferSize buffer size
		 * @return the {@link InputStream}
		 */
		InputStream newBlockingBufferedInputStream(InputStream is, int bufferSize);
		
		/**
		 * Returns {@link OutputStream} with a buffer
		 * @param out the output stream
		 * @return the stream
		 */
		OutputStream newBufferedOutputStream(OutputStream out);
		
		/**
		 * Returns {@link OutputStream} with a buffer
		 * @param out the output stream
		 * @param bufferSize the size of buffer in bytes
		 * @return the stream
		 */
		OutputStream newBufferedOutputStream(OutputStream out, int bufferSize);
		
		/**
		 * Returns {@link OutputStream} with some kind of buffered or cached
		 * @param out the output stream
		 * @return the stream
		 */
		OutputStream newBlockingBufferedOutputStream(OutputStream out);
		
		/**
		 * Returns {@link OutputStream} with some kind of buffered or cached
		 * @param out the output stream
		 * @param bufferSize the size of buffer in bytes
		 * @return the stream
		 */
		OutputStream newBlockingBufferedOutputStream(OutputStream out, int bufferSize);
		

		/**
		 * Returns a {@link LineIterator} from {@link InputStream} and {@link Charset}
		 * @param is the input stream
		 * @param encoding the charset
		 * @return the iterator
		 * @throws IOException if there is a problem reading {@link InputStream}
		 */
		LineIterator lineIterator(InputStream is, String encoding) throws IOException;
		
		/**
		 * Returns a {@link LineIterator} from {@link Reader}
		 * @param reader the reader
		 * @return the iterator
		 */
		LineIterator lineIterator(Reader reader);
	}
		
	/**
	 * This is the factory the static block installs.
	 */
	static class IOFactoryImpl implements IOFactory {

		@Override
		public CountingInputStream newCountingInputStream(InputStream is) {
			return new CountingInputStreamImpl(is);
		}
		
		@Override
		public CountingOutputStream newCountingOutputStream(OutputStream out) {
			return new CountingOutputStreamImpl(out);
		}
		
		@Override
		public InputStream newBlockingBufferedInputStream(InputStream is) {
			return new BlockingBufferedInputStream(is);
		}
		
		@Override
		public InputStream newBlockingBufferedInputStream(InputStream is, int bufferSize) {
			return new BlockingBufferedInputStream(is, bufferSize);
		}
				
		@Override
		public OutputStream newBufferedOutputStream(OutputStream out) {
			return new BufferedOutputStream(out);
		}
		
		@Override
		public OutputStream newBufferedOutputStream(OutputStream out,
				int bufferSize) {
			return new BufferedOutputStream(out, bufferSize);
		}
		
		@Override
		public OutputStream newBlockingBufferedOutputStream(OutputStream out) {
			// The blocking variants return the same plain BufferedOutputStream as
			// newBufferedOutputStream.
			return new BufferedOutputStream(out);
		}
		
		@Override
		public OutputStream newBlockingBufferedOutputStream(OutputStream out,
				int bufferSize) {
			return new BufferedOutputStream(out, bufferSize);
		}
		
		@Override
		public LineIterator lineIterator(InputStream is, String encoding)
				throws IOException {
			
			// Decoding in the named charset is left to EncodingUtilities.
			return new LineIteratorImpl(EncodingUtilities.getReader(is, encoding));
		}
		
		@Override
		public LineIterator lineIterator(Reader reader) {
			return new LineIteratorImpl(reader);
		}
	}
	
	/**
	 * Null output stream
	 */
	static class NULLOutputStream extends OutputStream {

		/**
		 * Every write is discarded.
		 */
		@Override
		public void write(int b) throws IOException {
			//ignore
		}
		
		@Override
		public void write(byte[] b) throws IOException {
			//ignore
		}
		
		/**
		 * Overriding the array forms avoids OutputStream's default of calling write(int) once per
		 * byte; offsets and lengths are not checked.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			//ignore
		}

	}
}
