/*
 * Resolves resource URIs against a base folder URL and represents each result as a URLResource
 * with an absolute URL; no connection is opened while resolving. A URLResource opens its
 * connection lazily in getConnection. That call also records whether the target exists, and
 * exists, lastModified, length and getInputStream all read through it. The cached connection and
 * exists flag are guarded by the resource's monitor. refresh drops the connection, and so does
 * closing a WrappingInputStream, so the next call reconnects and rechecks existence.
 */
package org.torrirex.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.io.ProxyInputStream;

/**
 * Resolves resource URIs against one base URL. Each URLResource opens a single connection lazily
 * and keeps it until refresh() is called or the stream it gave is closed.
 */
public class URLResourceLocator extends AbstractResourceLocator {
    
    private final static Logger LOGGER = LoggerFactory.getLogger(URLResourceLocator.class);
    
    /**
     * Base that getAbsoluteURL resolves against, kept in the form URLUtilities.getFolderURL
     * returns, since java.net.URL resolves a relative path against the directory part of its base.
     */
    private URL url;
    
    public URLResourceLocator(String scheme, URL url) {
        super(scheme);
        this.url = URLUtilities.getFolderURL(url);
    }
    
    public URL getURL() {
        return url;
    }
    
    /**
     * Combines the base with getResourcePath(path) through the URL(URL, String) constructor; a
     * malformed result becomes a ResourceException carrying only the MalformedURLException
     * message.
     */
    private URL getAbsoluteURL(String path) throws ResourceException {
        try {
            return new URL(url, getResourcePath(path));
        } catch (MalformedURLException e) {
            throw new ResourceException("Wrong URL format " + e.getMessage());
        }
    }

    @Override
    protected Resource doResolve(String resourceURI) throws IOException {
        // The path taken from the URI is mapped again by getResourcePath inside getAbsoluteURL
        // before it is joined to the base URL.
        String path = ResourceUtilities.getResourcePath(resourceURI);
        return new URLResource(this, resourceURI, getAbsoluteURL(path));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("URLResourceLocator");
        sb.append("{url=").append(url);
        sb.append('}');
        return sb.toString();
    }
    
    public static class URLResource extends AbstractResource {

        private URL url;
        
        /**
         * Null until the first getConnection and again after refresh or after a stream taken from
         * it is closed.
         */
        private URLConnection connection;
        
        /**
         * Meaningful only after getConnection has run for the current connection, which sets it on
         * every fresh connect.
         */
        private boolean exists;
        
        public URLResource(AbstractResourceLocator resourceFinder, String resource, URL url) {
            super(resourceFinder, resource);
            this.url = url;
        }
        
        /**
         * Returns the cached connection when present; otherwise connects and computes exists once,
         * so later calls reuse both the connection and the result until it is cleared.
         */
        private synchronized URLConnection getConnection() throws IOException {
            if(connection != null) {
                return connection;
            }
            // Reset before connecting so that any failure path below leaves the resource reported
            // as missing.
            exists = false;
            connection = url.openConnection();
            try {
                connection.connect();
                // HTTP connections report existence through the response code
                if(connection instanceof HttpURLConnection) {
                    HttpURLConnection httpConnection = (HttpURLConnection)connection;
                    int status = -1;
                    try {
                        status = httpConnection.getResponseCode();
                        // Only status 200 counts as existing, so for example a 304 or 404 response
                        // gives false and is logged at debug level.
                        if(status == HttpURLConnection.HTTP_OK) {
                            exists = true;
                        } else {
                            exists = false;
                            LOGGER.debug("Server returned error code  '%d' for resource '%s'", 
                                    status, url.toExternalForm());
                        }
                    }
                    catch(FileNotFoundException e) {
                        // exists keeps the false value set before connecting.
                        LOGGER.debug("Server returned file not found for resource '%s'", 
                                url.toExternalForm());
                    }
                }
                else {
                    // Non-HTTP connections prove existence by opening their stream; the stream is
                    // closed at once, which is why getInputStream opens a new connection for them.
                    InputStream check = connection.getInputStream();
                    exists = (check != null);
                    if(check != null) {
                        check.close();
                    }
                }
            }
            catch(FileNotFoundException e) {
                // A FileNotFoundException from connect or getInputStream means the resource is
                // missing; any other IOException reaches the caller.
                exists = false;
            }
            return connection;
        }
        
        @Override
        public synchronized void refresh() throws IOException {
            // Only the connection is dropped; the next exists or stream call reconnects and
            // recomputes exists.
            connection = null;
        }
        
        @Override
        public synchronized boolean exists() throws IOException {
            // Called for its side effect of setting exists for the current connection.
            getConnection();
            return exists;
        }
        
        @Override
        public OutputStream getOutputStream() throws IOException {
            // File URLs are written directly to the mapped file; other schemes fall back to the
            // inherited behaviour.
            if(URLUtilities.isFileURL(url)) {
                File file = FileUtilities.checkIfFileCanExists(URLUtilities.urlToFile(url));
                return new FileOutputStream(file);
            }
            return super.getOutputStream();
        }
        
        @Override
        public void delete() throws IOException {
            if(URLUtilities.isFileURL(url)) {
                File file = URLUtilities.urlToFile(url);
                // A failed delete is only logged, not thrown.
                if(!file.delete()) { 
                    LOGGER.warn("Resource cannot be deleted '%s'", url);
                }
                // Clears the cached connection so a later exists call checks the file again.
                refresh();
            } else {
                super.delete();
            }
        }
        
        @Override
        public synchronized InputStream getInputStream() throws IOException {
            // Missing resources defer to the inherited getInputStream.
            if(!exists()) {
                return super.getInputStream();
            }
            if(!(connection instanceof HttpURLConnection)) {
                // The stream opened by the existence check is already closed
                connection = url.openConnection();
            }
            // For HTTP this is the same connection whose status was checked; the wrapper captures
            // it so that closing the stream disconnects and clears it.
            return new WrappingInputStream(getConnection().getInputStream(), this);
        }
        
        @Override
        public synchronized long lastModified() throws IOException {
            if(!exists()) {
                // A missing resource reports UNKNOW_LAST_MODIFIED rather than a time.
                return UNKNOW_LAST_MODIFIED;
            }
            // Taken from the connection's Last-Modified value, which URLConnection reports as 0
            // when unknown.
            return getConnection().getLastModified();
        }

        @Override
        public long length() throws IOException {
            if(!exists()) {
                // A missing resource reports 0 rather than the -1 URLConnection uses for an
                // unknown length.
                return 0;
            }
            // URLConnection gives -1 when the length is unknown or exceeds Integer.MAX_VALUE.
            return getConnection().getContentLength();
        }

        @Override
        public URL toURL() throws ResourceURLNotSupportedException {
            return url;
        }
        
        @Override
        public String toString() {
            return url.toExternalForm();
        }

    }

    /**
     * On close, disconnects the connection the stream came from, if it is an HTTP connection, and
     * drops it from the resource if the resource still holds it.
     */
    static class WrappingInputStream extends ProxyInputStream {
        
        private URLResource resource;
        
        /**
         * Captured at construction, so it is the connection that produced this stream even if the
         * resource later opens another.
         */
        private URLConnection connection;
        
        WrappingInputStream(InputStream is, URLResource resource) {
            super(is);
            this.resource = resource;
            this.connection = resource.connection;
        }
        
        @Override
        public void close() throws IOException {
            try {
                // Closing the stream comes first; the finally block still disconnects and clears
                // the connection if close throws.
                super.close();
            }
            finally {
                if(connection instanceof HttpURLConnection) {
                    try {
                        ((HttpURLConnection)connection).disconnect();
                    } catch (Exception e) {
                        LOGGER.warn("Error disconecting the HTTP connection", e);
                    }
                }
                // Locks the same monitor as the synchronized URLResource methods, so clearing the
                // field cannot interleave with getConnection.
                synchronized(resource) {
                    // The resource's next stream opens a new connection
                    if(resource.connection == connection) {
                        resource.connection = null;
                    }
                }
            }
        }
        
    }
    
}
