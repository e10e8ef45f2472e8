package org.torrirex.impl;

import java.io.FilterInputStream;
import java.io.IOException;

import org.torrirex.ApplicationEvent;
import org.torrirex.dependency.Dependency;
import org.torrirex.resource.Resource;

/**
 * A version of InputStream that can report back the progress of download to an
 * application.
 * 
 */
public class DependencyProgressMonitorInputStream extends FilterInputStream {

    /**
     * The over all number of bytes to be read or skipped.
     */
    private int              size;

    /**
     * The number of bytes read or skipped so far.
     */
    private int              nread;

    /**
     * The application to which report the progress of the download.
     */
    private AbstractApplication application;

    /**
     * The dependency being downloaded.
     */
    private Dependency       dependency;

    /**
     * 
     * Construct progress monitor
     * 
     * @param application
     *            The application to which report the progress of the download.
     * @param resource
     *            Resource to download
     * @param dependency
     *            Dependencyinfo
     * @throws IOException
     */
    public DependencyProgressMonitorInputStream(AbstractApplication application, Resource resource,
            Dependency dependency) throws IOException {
        super(resource.getInputStream());
        this.application = application;
        this.dependency = dependency;
        try {
            // The length is narrowed to int. If it cannot be determined, size is 0 and every event
            // reports a total of 0.
            this.size = (int) resource.length();
        } catch (IOException ioe) {
            // ignore
            this.size = 0;
        }
        // The begin event fires during construction, before any byte is read.
        beginDownload();
    }

    private void beginDownload() {
        ApplicationEvent.DependencyInfo dependencyInfo = new ApplicationEvent.DependencyInfo(dependency, size);
        application.fireEvent(new ApplicationEvent(application, ApplicationEvent.Type.DEPENDENCY_BEGIN_DOWNLOAD,
                dependencyInfo));
    }

    private void endDownload() {
        ApplicationEvent.DependencyInfo dependencyInfo = new ApplicationEvent.DependencyInfo(dependency, size);
        application.fireEvent(new ApplicationEvent(application, ApplicationEvent.Type.DEPENDENCY_END_DOWNLOAD,
                dependencyInfo));
    }

    private void downloadProgress() {
        ApplicationEvent.DependencyInfo dependencyInfo = new ApplicationEvent.DependencyInfo(dependency, size, nread);
        application.fireEvent(new ApplicationEvent(application, ApplicationEvent.Type.DEPENDENCY_DOWNLOAD,
                dependencyInfo));
    }

    /**
     * Overrides <code>InputStream.read</code> to report back the current number
     * of bytes read.
     */
    @Override
    public int read() throws IOException {
        int c = in.read();
        // Single-byte reads fire one progress event per byte.
        if (c >= 0) {
            nread++;
            downloadProgress();
        }
        return c;
    }

    /**
     * Overrides <code>FilterInputStream.read</code> to report back the current
     * number of bytes that have been read so far.
     */
    @Override
    public int read(byte b[]) throws IOException {
        int nr = in.read(b);
        nread += nr;
        if (nr > 0) {
            downloadProgress();
        }
        return nr;
    }

    /**
     * Overrides <code>FilterInputStream.read</code> to report back the current
     * number of bytes that have been read so far.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int nr = in.read(b, off, len);
        nread += nr;
        if (nr > 0) {
            downloadProgress();
        }
        return nr;
    }

    /**
     * Overrides <code>InputStream.skip</code> to report back the number of
     * bytes that have been skipped.
     */
    @Override
    public long skip(long n) throws IOException {
        long nr = in.skip(n);
        nread += nr;
        // A skip that moves nothing fires no event.
        if (nr > 0) {
            downloadProgress();
        }
        return nr;
    }

    /**
     * Overrides <code>FilterInputStream.close</code> to report the end of the
     * download.
     */
    @Override
    public void close() throws IOException {
        // The end event is fired only after the underlying stream closes without throwing.
        in.close();
        endDownload();
    }

    /**
     * Overrides <code>FilterInputStream.reset</code> to report back an
     * estimate of the number of bytes that have been read or skipped.
     */
    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        // The position is estimated from what remains, for example size 1000 with 400 available
        // gives nread 600. It is only as accurate as available().
        nread = size - in.available();

        downloadProgress();
    }
}
