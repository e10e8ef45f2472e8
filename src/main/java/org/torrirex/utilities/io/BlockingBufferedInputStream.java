package org.torrirex.utilities.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * A buffered input stream that only asks the underlying stream for as many bytes as it reports
 * available, or for a whole buffer when no availability information is given.
 * </p>
 * <p>
 * Mark and reset are not supported.
 * </p>
 */
public class BlockingBufferedInputStream extends InputStream {

    /**
     * Used when no size is given; the buffer is allocated once in the constructor and never
     * resized.
     */
    private static int DEFAULT_BUFFER_SIZE = 8192;
    private InputStream is;
    /**
     * One-byte scratch array, so read() can reuse internalRead instead of having its own
     * single-byte path.
     */
    private byte[] byteReadBuffer = new byte[1];

    /**
     * The buffer containing the bytes read from the underlying input stream.
     */
    protected volatile byte[] buffer;

    /**
     * The number of valid bytes in the buffer, or <code>-1</code> once the end of the stream is reached.
     */
    protected int count;

    /**
     * The current position in the buffer.
     */
    protected int position;

    public BlockingBufferedInputStream(InputStream is) {
        this(is, DEFAULT_BUFFER_SIZE);
    }

    public BlockingBufferedInputStream(InputStream is, int bufferSize) {
        this.is = is;

        if (bufferSize <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }

        this.buffer = new byte[bufferSize];
    }

    /**
     * Reads the field once, so the rest of the call keeps one reference even if close() clears it
     * meanwhile. A cleared field means the stream is closed.
     */
    private InputStream checkIfOpen() throws IOException {
        InputStream input = is;
        if (input == null) {
            throw new IOException("Stream closed");
        }
        return input;
    }

    /**
     * See the general contract of the <code>read</code> method of
     * <code>InputStream</code>.
     * 
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     * @exception IOException if this input stream has been closed by invoking its {@link #close()}
     * method, or an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        // count stays -1 once the end is reached, so later reads return -1 without touching the
        // underlying stream.
        if (count == -1) {
            return -1;
        }

        if (internalRead(byteReadBuffer, 0, 1) < 1) {
            return -1;
        }

        // Masks the signed byte to 0..255, e.g. byte -1 becomes 255, so it cannot be mistaken for
        // the end-of-stream value.
        return byteReadBuffer[0] & 0xff;
    }

    /**
     * Keeps copying and refilling until len bytes are delivered or the end is reached. It returns
     * fewer than len only at the end, and -1 only if nothing was copied.
     */
    private int internalRead(byte[] b, int off, int len) throws IOException {
        InputStream is = checkIfOpen();

        int readCount = 0;
        /* Copy bytes from buffer[] into array b[] */
        while (len > 0) {
            int avail = count - position;

            if (avail > 0) {
                int size;
                if (len == 1) {
                    b[off] = buffer[position];
                    size = 1;
                } else {
                    size = (len < avail) ? len : avail;
                    System.arraycopy(buffer, position, b, off, size);
                }

                len -= size;
                off += size;
                readCount += size;
                position += size;
            }

            if (len > 0) {
                /* Fill buffer[] with more bytes if there is any available */
                int available = is.available();
                // Caps each refill at what the source reports. For example, 100 available with an
                // 8192-byte buffer asks for 100 bytes.
                if (available > 0) {
                    available = Math.min(buffer.length, available);
                } else
                /* Ask for the whole buffer if no info about availability */
                {
                    available = buffer.length;
                }
                // All buffered bytes were consumed above, so the refill overwrites from the start.
                position = 0;
                count = is.read(buffer, 0, available);
                // Bytes copied before the end are returned first; the next call sees count == -1
                // and returns -1.
                if (count == -1) {
                    if (readCount == 0) {
                        return -1;
                    }
                    break;
                }
                continue;
            }
            break;
        }
        return readCount;
    }

    /**
     * Reads bytes from this byte-input stream into the specified byte array, starting at the given
     * offset.
     * 
     * @param b destination buffer.
     * @param off offset at which to start storing bytes.
     * @param len maximum number of bytes to read.
     * @return the number of bytes read, or <code>-1</code> if the end of the stream has been
     * reached.
     * @exception IOException if this input stream has been closed by invoking its {@link #close()}
     * method, or an I/O error occurs.
     */
    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (count == -1) {
            return -1;
        }

        return internalRead(b, off, len);
    }

    /* Always returns 'false', mark and reset are not supported */
    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Does nothing, marking is not supported.
     * 
     * @param readlimit
     * @see java.io.InputStream#reset()
     */
    @Override
    public void mark(int readlimit) {
    }

    /**
     * Does nothing, resetting is not supported.
     * 
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void reset() throws IOException {
    }

    /**
     * See the general contract of the <code>skip</code> method of <code>InputStream</code>.
     * 
     * @exception IOException if the stream does not support seek, or if this input stream has been
     * closed by invoking its {@link #close()} method, or an I/O error occurs.
     */
    @Override
    public long skip(long n) throws IOException {
        InputStream is = checkIfOpen();

        if (n <= 0) {
            return 0;
        }

        // With count == -1 this is negative and is treated as nothing buffered.
        long avail = count - position;

        if (avail > 0) {
            if (n <= avail) {
                // Within the buffer, a skip only moves position and does not touch the underlying
                // stream.
                position += n;
                return n;
            }

            // Example: 10 buffered bytes and n = 25 drop the buffer and skip the remaining 15 on
            // the underlying stream, returning 10 plus that result.
            n -= avail;
            count = 0;
            position = 0;

        } else {
            avail = 0;
        }

        return avail + is.skip(n);
    }

    /**
     * Returns the number of bytes that can be read from this input stream without blocking.
     * <p>
     * This is the sum of the number of bytes remaining to be read in the buffer
     * (<code>count&nbsp;- position</code>) and the result of calling available() on the
     * underlying input stream.
     * 
     * @return the number of bytes that can be read from this input stream without blocking.
     * @exception IOException if this input stream has been closed by invoking its {@link #close()}
     * method, or an I/O error occurs.
     */
    @Override
    public int available() throws IOException {
        // The max keeps a count of -1 after the end from lowering the total.
        return checkIfOpen().available() + Math.max(count - position, 0);
    }

    /**
     * Closes this input stream and the underlying input stream.
     * 
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // Clears the field before closing, so a second close does nothing and later calls fail
        // with "Stream closed".
        InputStream tmp = is;
        is = null;

        if (tmp != null) {
            tmp.close();
        }
    }

}
