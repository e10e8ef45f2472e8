package org.torrirex.utilities.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.torrirex.utilities.IOUtilities;

/**
 * Copies every byte read from the wrapped stream to a mirror stream. It reports failures to the
 * listener, and reports success on a close with no failure seen.
 */
public class InputStreamMirror extends FilterInputStream {

    private OutputStream mirrorStream;
    private boolean closed;
    private boolean failed;
    private InputStreamMirrorListener listener = null;

    public InputStreamMirror(InputStream is, OutputStream mirrorStream, InputStreamMirrorListener listener) {
        super(is);
        this.mirrorStream = mirrorStream;

        // The stream is wrapped before this check because the superclass call must come first.
        if (listener == null) {
            throw new IllegalArgumentException("Mirror listener cannot be null");
        }

        this.listener = listener;
    }

    /**
     * Reads the next byte of data from this input stream and writes it to the mirror stream.
     * <p>
     * This method delegates the call to <code>this.in.read</code>.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        try {
            int b = super.read();

            // The end-of-stream value -1 is not written; any other value is 0..255, matching
            // write(int).
            if (b != -1) {
                mirrorStream.write(b);
            }

            return b;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    /**
     * Reads up to <code>b.length</code> bytes of data from this input stream into an array of bytes.
     * <p>
     * This method delegates the call to the three-argument <code>read(b,&nbsp;0,&nbsp;b.length)</code>
     * method of this class.
     *
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> is there is no more
     *         data because the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte b[]) throws IOException {
        try {
            // The three-argument read does the mirroring, so nothing is written here.
            return read(b, 0, b.length);
        } catch (IOException e) {
            // The three-argument read has already reported this failure.
            if (!failed) {
                notifyError(e);
            }
            throw e;
        }
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream into an array of bytes and
     * writes the bytes read to the mirror stream.
     * <p>
     * This method delegates the call to <code>this.in.read(b, off, len)</code>.
     *
     * @param b the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> if there is no more
     *         data because the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#read()
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        try {
            len = super.read(b, off, len);

            // Only bytes actually read are mirrored; -1 at the end and 0 are not written.
            if (len > 0) {
                mirrorStream.write(b, off, len);
            }

            return len;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    /**
     * Closes this input stream and the mirror stream.
     *
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public synchronized void close() throws IOException {
        try {
            super.close();
            // The mirror is closed only after the source closed. The catch below also closes it
            // when closing the source failed.
            closeMirrorStream();
        } catch (IOException e) {
            notifyError(e);
            // notifyError has already set failed, so this closes the mirror without reporting
            // success.
            closeMirrorStream();
            throw e;
        }
    }

    private void closeMirrorStream() throws IOException {
        // The closed flag makes the mirror close and onSucces happen at most once across repeated
        // close calls.
        if (!closed) {
            mirrorStream.close();

            if (!failed) {
                listener.onSucces();
            }

            closed = true;
        }
    }

    private void notifyError(IOException e) throws IOException {
        // Marks the failure before anything else, so a later close never reports success.
        failed = true;
        IOUtilities.closeQuietly(mirrorStream);
        listener.onFail(e);
    }

}
