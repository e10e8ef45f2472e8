package org.torrirex.utilities.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that hands every call straight to the wrapped stream. Subclasses
 * override the calls they need to observe, such as {@link #close()}.
 */
public class ProxyInputStream extends FilterInputStream {

    /**
     * @param in the wrapped stream
     */
    public ProxyInputStream(InputStream in) {
        super(in);
    }

    /**
     * Calls the wrapped stream's read(byte[]) itself, not read(byte[], int, int).
     */
    @Override
    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

}
