package org.torrirex.utilities.io;

import java.io.IOException;

/**
 * Listens on success or error events for an {@link InputStreamMirror}.
 */
public interface InputStreamMirrorListener {

    /**
     * Invoked when the mirror stream closed successfully and the content was mirrored to the mirror stream. 
     * @throws IOException
     */
    void onSucces() throws IOException;
    
    /**
     * Invoked when something went wrong reading the input stream. The mirror stream will be closed.
     * @param e the exception that caused the error
     * @throws IOException
     */
    void onFail(IOException e) throws IOException;

}
