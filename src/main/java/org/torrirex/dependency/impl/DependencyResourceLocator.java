/*
 * Serves "dependency" scheme URIs by reading resources through a dependency class loader.
 * getResourceURI writes the loader's id into the "classloader" query parameter. Each
 * DependencyResource reads that parameter back once, asks the manager for the matching loader and
 * keeps it. exists, lastModified and getInputStream then all delegate to that loader with the
 * resource path.
 */
package org.torrirex.dependency.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.resource.AbstractResource;
import org.torrirex.resource.AbstractResourceLocator;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceUtilities;
import org.torrirex.utilities.CollectionUtilities;

class DependencyResourceLocator extends AbstractResourceLocator {
    protected static final String SCHEME = "dependency";
    private static final String CLASS_LOADER_PARAM = "classloader";

    private AbstractDependencyManager dependendencyManager;

    DependencyResourceLocator(AbstractDependencyManager dependendencyManager) {
        super(SCHEME);
        this.dependendencyManager = dependendencyManager;
    }

    protected Resource doResolve(String resource) throws IOException {
        return new DependencyResource(this, resource);
    }

    /**
     * Builds a URI such as dependency:<name> with classloader=<loader id> as its query, which
     * DependencyResource later parses back.
     */
    protected static String getResourceURI(DependencyClassLoader dependencyClassLoader, String name) {
        Map<String, Object> queryParams = CollectionUtilities.newMap();
        queryParams.put(CLASS_LOADER_PARAM, dependencyClassLoader.getId());
        return ResourceUtilities.getResourceURI(SCHEME, name, queryParams);
    }

    class DependencyResource extends AbstractResource {
        private DependencyClassLoader dependencyClassLoader;

        DependencyResource(AbstractResourceLocator resourceLocator, String resourceURI) throws IOException {
            super(resourceLocator, resourceURI);
            // A URI without the parameter passes the empty string to getClassLoader as the group.
            String classLoaderGroup = getQueryParameters().getString(CLASS_LOADER_PARAM, "");
            this.dependencyClassLoader = dependendencyManager.getClassLoader(classLoaderGroup);
        }

        /**
         * Opens the stream only to test for it and closes it at once; a null stream means absent.
         */
        public boolean exists() throws IOException {
            InputStream in = dependencyClassLoader.getResourceAsStream(getPath());
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        }

        public long lastModified() throws IOException {
            return dependencyClassLoader.getResourceLastModified(getPath());
        }

        /**
         * Returns null when the loader has no such resource, the same signal exists relies on.
         */
        public InputStream getInputStream() throws IOException {
            return dependencyClassLoader.getResourceAsStream(getPath());
        }

    }
}
