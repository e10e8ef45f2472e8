package org.torrirex.utilities.reflect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.URLUtilities;

/**
 * This class allows to find and get information about resources. A Resource can be a file or a jar
 * entry.
 */
public class ClassLoaderUtilities {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ClassLoaderUtilities.class);

    /**
     * Find resources on the given directories or jar files.
     *
     * @param paths directories or jar files
     * @param recursive recurse on subdirectories
     * @param callback resource callback
     * @throws IOException if an exception occurs accessing the file system
     */
    public static void findResources(File[] paths, boolean recursive, ResourceCallback callback) throws IOException {
        ArgumentUtilities.validateIfNotNull(paths, "paths");
        ArgumentUtilities.validateIfNotNull(callback, "callback");

        for (File file : paths) {
            // Directory roots get no package prefix, so resource names are relative to the given
            // directory.
            index(file, null, recursive, callback);
        }
    }

    /**
     * Find resources on the given class loader. This method will search the resources under the
     * given packages and sub-packages (when recursive is enabled)
     *
     * @param classloader class loader used to find the resources
     * @param packages packages where to find resources
     * @param recursive recurse on subdirectories
     * @param callback resource callback
     * @throws IOException if an exception occurs accessing the file system
     */
    public static void findResources(ClassLoader classloader, String[] packages, boolean recursive,
            ResourceCallback callback) throws IOException {
        ArgumentUtilities.validateIfNotNull(classloader, "classloader");
        ArgumentUtilities.validateIfNotNull(packages, "packages");
        ArgumentUtilities.validateIfNotNull(callback, "callback");

        for (String _package : packages) {
            // Package names become resource paths, e.g. "org.x" becomes "org/x". The class loader
            // may return one URL for each directory or archive holding that path.
            String filePackage = _package.replace('.', '/');
            Enumeration<URL> urls = classloader.getResources(filePackage);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();

                // A URL that cannot become a URI is logged and skipped; the remaining URLs are
                // still scanned.
                try {
                    URI uri = getURI(url);
                    index(uri, filePackage, recursive, callback);
                } catch (URISyntaxException e) {
                    LOGGER.warn("URL '%s' cannot be converted to a URI", url);
                }
            }
        }
    }

    /**
     * Only directories, .jar files and .zip files are scanned; anything else is logged and
     * skipped.
     */
    private static void index(File file, String path, boolean recursive, ResourceCallback callback) throws IOException {
        if (file.isDirectory()) {
            // indexJars is true here, so .jar files found inside the directories are scanned as
            // well.
            indexDir(file, file, path, true, recursive, callback);
        } else {
            if (file.getName().endsWith(".jar") || file.getName().endsWith(".zip")) {
                indexJar(file, callback);
            } else {
                LOGGER.warn("File '%s' is ignored, it not a directory, a jar file or a zip file",
                        file.getAbsolutePath());
            }
        }
    }

    private static void index(URI u, String filePackage, boolean recursive, ResourceCallback callback)
            throws IOException {
        String scheme = u.getScheme();

        // Class-loader directories are scanned without descending into nested .jar files.
        if (scheme.equals("file")) {
            final File f = new File(u.getPath());
            if (f.isDirectory()) {
                indexDir(f, f, filePackage, false, recursive, callback);
            } else {
                LOGGER.warn(
                        "URL '%s' is ignored. The path '%s', is not a directory", u, f.getPath());
            }
        } else if (scheme.equals("jar") || scheme.equals("zip")) {
            // Example: "jar:file:/a/b.jar!/org/x" gives the part "file:/a/b.jar!/org/x", whose
            // path is cut at '!' to "/a/b.jar". Entries are then filtered by the package path.
            URI jarUri = URI.create(u.getRawSchemeSpecificPart());
            String jarFile = jarUri.getPath();
            jarFile = jarFile.substring(0, jarFile.indexOf('!'));
            final String prefix = filePackage.isEmpty() || filePackage.endsWith("/") ? filePackage : filePackage + "/";
            final ResourceCallback target = callback;
            indexJar(new File(jarFile), filePackage, recursive ? callback : new ResourceCallback() {
                @Override
                public void onResource(Resource resource) {
                    // Entries of sub-packages are skipped when recursion is disabled.
                    if (resource.getName().indexOf('/', prefix.length()) < 0) {
                        target.onResource(resource);
                    }
                }
            });
        } else {
            LOGGER.warn("URL '%s' is ignored, it not a file or a jar file URL", u);
        }
    }

    private static void indexDir(File root, File folder, String path, boolean indexJars, boolean recursive,
            ResourceCallback callback) throws IOException {
        // List all the files
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) {
                if (recursive) {
                    indexDir(root, child, path, indexJars, recursive, callback);
                }
            } else {
                if (indexJars && child.getName().endsWith(".jar")) {
                    indexJar(child, callback);
                } else {
                    // root stays the top directory through the recursion, so names keep the
                    // subdirectory part.
                    ResourceFile resourceFile = new ResourceFile(root, child, path);
                    callback.onResource(resourceFile);
                }
            }
        }
    }

    private static void indexJar(File file, ResourceCallback callback) throws IOException {
        indexJar(file, "", callback);
    }

    private static void indexJar(File file, String parent, ResourceCallback callback) throws IOException {
        JarFile jar = new JarFile(file);

        try {
            // Iterate over each element of the jar file
            Enumeration<JarEntry> entries = jar.entries();
            String prefix = parent.isEmpty() || parent.endsWith("/") ? parent : parent + "/";
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();

                // If we have a file and it is in the specified path
                if (!jarEntry.isDirectory() && jarEntry.getName().startsWith(prefix)) {
                    ResourceJarEntry resourceJarEntry = new ResourceJarEntry(file, jar, jarEntry);
                    // The jar is closed once iteration ends, so resources from it must be read
                    // inside the callback.
                    callback.onResource(resourceJarEntry);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Exception while processing file, " + file, e);
        } finally {
            try {
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException ex) {
                LOGGER.warn("Error closing jar file '%s'", jar.getName());
            }
        }
    }

    /**
     * Example: file /a/b.jar and entry org/x/Y.class give "jar:file:/a/b.jar!/org/x/Y.class".
     */
    private static URI getJarEntryURI(File file, JarEntry jarEntry) throws IOException {
        StringBuilder builder = new StringBuilder(200);
        builder.append("jar:");
        builder.append(file.toURI());
        builder.append("!/");
        builder.append(jarEntry.getName());
        try {
            return new URI(builder.toString());
        } catch (URISyntaxException e) {
            // Converted to IOException so Resource.getURI keeps its declared exception.
            throw new IOException("Cannot parse jar entry URI, reason : " + e.getMessage());
        }
    }

    private static URI getURI(URL url) throws URISyntaxException {
        // Example: "vfsfile:/a/b" loses its first three characters and becomes "file:/a/b". Other
        // protocols use the standard conversion.
        if (url.getProtocol().equalsIgnoreCase("vfsfile")) {
            // strip the "vfs" prefix to get a plain file URI
            return new URI(url.toString().substring(3));
        } else {
            return url.toURI();
        }
    }

    /**
     * The interface used to receive the resources
     */
    public interface ResourceCallback {
        void onResource(Resource resource);
    }

    /**
     * The interface that define a resource.
     */
    public interface Resource {
        /**
         * Get the name of the resource.
         *
         * @return the name of the resource
         */
        String getName();

        /**
         * Get the URI of the resource.
         * 
         * @return the URI of the resource
         * @throws IOException
         */
        URI getURI() throws IOException;

        /**
         * Create an input stream to the resource.
         * 
         * @return an input stream
         * @throws IOException
         */
        InputStream getInputStream() throws IOException;
    }

    /**
     * Holds the JarFile opened by indexJar, which closes it after the scan.
     */
    static class ResourceJarEntry implements Resource {
        private File file;
        private JarFile jarFile;
        private JarEntry jarEntry;

        ResourceJarEntry(File file, JarFile jarFile, JarEntry jarEntry) {
            this.file = file;
            this.jarFile = jarFile;
            this.jarEntry = jarEntry;
        }

        @Override
        public String getName() {
            return jarEntry.getName();
        }

        @Override
        public URI getURI() throws IOException {
            return getJarEntryURI(file, jarEntry);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return jarFile.getInputStream(jarEntry);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ResourceJarEntry");
            sb.append("{file=").append(file);
            sb.append(", jarEntry=").append(jarEntry);
            sb.append('}');
            return sb.toString();
        }
    }

    static class ResourceFile implements Resource {
        private File root;
        private File file;
        private String path;

        ResourceFile(File root, File file, String path) {
            this.root = root;
            this.file = file;
            this.path = path;
        }

        @Override
        public String getName() {
            String name = null;

            // Get the name of the file without the root path
            int rootLength = root.getAbsolutePath().length() + 1;
            // Example: root "/a/b" gives rootLength 5, so file "/a/b/c/d.txt" yields "c/d.txt".
            // The +1 skips the separator.
            int fileLength = file.getAbsolutePath().length();
            // The root itself is shorter than rootLength and gets an empty name.
            if (fileLength >= rootLength) {
                name = file.getAbsolutePath().substring(rootLength);
            } else {
                name = "";
            }

            // Class-loader scans prefix the package path, e.g. "org/x" plus separator plus
            // "c/d.txt". normalizePath then turns that into a resource name.
            if (path != null) {
                name = path + File.separator + name;
            }

            // Transform the file path into a valid resource name
            return URLUtilities.normalizePath(name);
        }

        @Override
        public URI getURI() throws IOException {
            return file.toURI();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ResourceFile");
            sb.append("{file=").append(file);
            sb.append(", root=").append(root);
            sb.append('}');
            return sb.toString();
        }
    }
}
