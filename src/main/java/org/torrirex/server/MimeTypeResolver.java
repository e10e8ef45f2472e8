/*
 * Maps a path to a MIME type string; implementations decide how.
 */
package org.torrirex.server;

public interface MimeTypeResolver {

    String resolve(String path);
    
}
