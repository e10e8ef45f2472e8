package org.torrirex.dependency;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.torrirex.resource.Resource;

/**
 * Dependency class loader.
 */
public interface DependencyClassLoader {
    /**
     * Returns the dependency class loader id.
     *
     * @return the dependency class loader id
     */
    String getId();

    /**
     * Returns class loader name.
     *
     * @return class loader name
     */
    String getName();

    /**
     * Returns the class loader dependency list.
     *
     * @return the dependencies used by this class loader
     */
    Collection<Dependency> getDependencies();

    /**
     * Loads a class fully qualified name.
     *
     * @param className the class fully qualified name to load
     * @return the corresponding class
     * @throws ClassNotFoundException no class found
     */
    Class<?> loadClass(String className) throws ClassNotFoundException;

    /**
     * Returns a resource URL.
     *
     * @param name resource name
     * @return a resource URL
     * @throws IOException in case of I/O failure
     */
    URL getResourceAsURL(String name) throws IOException;

    /**
     * Returns resource last modified time.
     *
     * @param name resource name
     * @return resource last modified time
     * @throws IOException in case of I/O failure
     */
    long getResourceLastModified(String name) throws IOException;

    /**
     * Returns a resource as resource stream descriptor.
     *
     * @param name resource name
     * @return a resource
     * @throws IOException in case of I/O failure
     */
    Resource getResource(String name) throws IOException;

    /**
     * Returns a resource as stream.
     *
     * @param name resource name
     * @return a resource stream or null if not available
     * @throws IOException in case of I/O failure
     */
    InputStream getResourceAsStream(String name) throws IOException;

    /**
     * Returns underlying Java class loader.
     *
     * @return the underlying class loader
     */
    ClassLoader getClassLoader();
}
