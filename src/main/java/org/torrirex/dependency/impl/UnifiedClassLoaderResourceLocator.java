/*
 * Resolves resource URIs to resources found in dependency class loaders. Each resource asks the
 * dependency manager, at construction and on refresh(), which class loader holds its path, and
 * caches that loader in a volatile field. exists(), getInputStream(), lastModified() and toURL()
 * all read the cached loader. When no loader was found, reads return an empty stream, -1 or null
 * rather than throwing.
 */
package org.torrirex.dependency.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.AbstractResource;
import org.torrirex.resource.AbstractResourceLocator;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceException;

class UnifiedClassLoaderResourceLocator extends AbstractResourceLocator {

	private static Logger LOGGER = LoggerFactory.getLogger(UnifiedClassLoaderResourceLocator.class);

	private AbstractDependencyManager dependendencyManager;

	public UnifiedClassLoaderResourceLocator(AbstractDependencyManager dependendencyManager) {
		super("classloader");
		this.dependendencyManager = dependendencyManager;
		// The manager must already have an application with a resource service when this locator
		// is built.
		setResourceService(dependendencyManager.getApplication().getResourceService());
	}

	@Override
	protected Resource doResolve(String resourceURI) throws IOException {
		return new UnifiedClassLoaderResource(this, resourceURI);
	}

	@Override
	public String toString() {
		return "UnifiedClassLoaderResourceLocator{" + '}';
	}

	//not static: uses the enclosing locator's resource path and dependency manager
	class UnifiedClassLoaderResource extends AbstractResource {

		private volatile DependencyClassLoader classLoader;

		public UnifiedClassLoaderResource(AbstractResourceLocator resourceLocator, String resourceURI) throws ResourceException {
			super(resourceLocator, resourceURI);
			init();
		}

		private synchronized void init() throws ResourceException {
			// The lookup uses the path as mapped by the enclosing locator, while the reads below
			// pass the unmapped getPath() to the loader.
			String path = getResourcePath(getPath());
			try {
				//find which class loader gives access to the resource
				classLoader = dependendencyManager.getResourceClassLoader(path);
				if (classLoader == null && LOGGER.isDebugEnabled()) {
					LOGGER.debug("Resource '" + path + "' could not be found in any class loader");
				}
			} catch (Exception e) {
				// A failed lookup is only logged, and the cached loader keeps its earlier value
				// (null on the first init), so construction does not fail.
				LOGGER.error("Error caching resource " + path + ", reason " + e.getMessage());
			}
		}

		@Override
		public synchronized boolean exists() throws IOException {
			return classLoader != null;
		}

		@Override
		public void refresh() throws IOException {
			init();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// The volatile field is read once so a concurrent refresh cannot swap the loader
			// between the null check and its use.
			DependencyClassLoader loader = classLoader;
			if (loader != null) {
				InputStream stream = loader.getResourceAsStream(getPath());
				if (stream == null) {
					// The resource was found earlier but is gone now, and this surfaces as an
					// unchecked exception, not an IOException.
					throw new IllegalStateException("Resource " + getURI() + " not available anymore in " + loader.getName());
				}
				return stream;
			}
			return new ByteArrayInputStream(new byte[0]);
		}

		@Override
		public long lastModified() throws IOException {
			DependencyClassLoader loader = classLoader;
			if (loader != null) {
				return loader.getResourceLastModified(getPath());
			}
			return -1;
		}

		@Override
		public URL toURL() throws IOException {
			DependencyClassLoader loader = classLoader;
			if (loader != null) {
				return loader.getResourceAsURL(getPath());
			}
			return null;
		}

		@Override
		public String toString() {
			return "UnifiedClassLoaderResource{" + "resourceFile=" + getURI() + '}';
		}
	}
}
