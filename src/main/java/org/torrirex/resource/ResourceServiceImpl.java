package org.torrirex.resource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.torrirex.impl.AbstractApplication;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.ImageUtilities;
import org.torrirex.utilities.ObjectUtilities;
import org.torrirex.utilities.PlatformUtilities;
import org.torrirex.utilities.URLUtilities;

/**
 * Resource Manager manager. Used for registering locator finder, and resolving resources
 * 
 * @see Resource
 * @see ResourceLocator
 */
public class ResourceServiceImpl extends ResourceService {

	private static Logger LOGGER = LoggerFactory.getLogger(ResourceServiceImpl.class);

	/** Scheme for resources attached to working folder*/
	public static final String WORK_SCHEME = "work";

	/** Scheme for resources attached to class loading*/
	public static final String CLASSLOADER_SCHEME = "classloader";

	/** Scheme for resources attached to home folder*/
	public static final String HOME_SCHEME = "home";

	/** Scheme for memory resources. All such resources disappear at the end of the VM's life*/
	public static final String MEMORY_SCHEME = "memory";

	/** Scheme for resources attached to java temporary folder*/
	public static final String TEMPORARY_SCHEME = "tmp";

	public static final String FILE_SCHEME = "file";

	public static final String HTTP_SCHEME = "http";

	public static final String HTTPS_SCHEME = "https";

	/** Scheme for resources resolved with an inline classloader (not in configuration file*/
	private static final String INLINE_CLASSLOADER_SHEME = "inline-classloader";

	/** Special NULL resource */
	public final ResourceLocator NULL_RESOURCE_LOCATOR = new NullResourceLocator();

	/** The owning application. */
	private final AbstractApplication application;

	/** List of resource locators */
	private final Map<String, ResourceLocator> locators = CollectionUtilities.newConcurrentMap();

	/** list of resource locator interceptors */
	private final Map<String, ResourceLocatorInterceptor> locatorInterceptors = CollectionUtilities.newConcurrentMap();

	/** Memory resource locator */
	private MemoryResourceLocator memoryResourceLocator;

	/**
	 * Placeholder that never caches; the constructor swaps in an LRU cache only after the default
	 * locators are registered.
	 */
	private ResourceManagerCache cache = new ResourceManagerCacheEmpty();

	/**
	 * Create a resource manager.
	 * 
	 * @param application the owning application
	 */
	public ResourceServiceImpl(AbstractApplication application) {
		// Must be assigned before initDefaultLocators, because registerLocator reads
		// application.getConfiguration() to look for interceptor folders.
		this.application = application;
		initDefaultLocators();
		// Replaces the no-op placeholder with an LRU cache of size 128.
		setResourceManagerCacheSize(LRUResourceManagerCache.DEFAULT_SIZE);
	}

	/**
	 * The old cache is dropped as is; its entries are not carried over.
	 */
	public void setResourceManagerCache(ResourceManagerCache cache) {
		this.cache = cache;
	}

	public ResourceManagerCache getResourceManagerCache() {
		return cache;
	}

	/**
	 * Each call builds a fresh cache, so all previously cached resources are forgotten.
	 */
	public void setResourceManagerCacheSize(int size) {
		setResourceManagerCache(new LRUResourceManagerCache(size));
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * Add default internal locators.
	 */
	@SuppressWarnings("deprecation")
	private void initDefaultLocators() {
		// Each scheme keeps the last locator registered for it; a later registration with the same
		// scheme replaces one of these defaults.
		registerLocator(new ClassLoaderResourceLocator(CLASSLOADER_SCHEME));
		registerLocator(new FileResourceLocator(HOME_SCHEME, PlatformUtilities.getHomeFolder()));
		registerLocator(new FileResourceLocator(WORK_SCHEME, PlatformUtilities.getWorkingFolder()));
		registerLocator(new FileResourceLocator(TEMPORARY_SCHEME, FileUtilities.getTemporaryFolder()));
		registerLocator(new UrlResourceLocator(HTTP_SCHEME));
		registerLocator(new UrlResourceLocator(HTTPS_SCHEME));
		registerLocator(new UrlResourceLocator(FILE_SCHEME));
		registerLocator(NULL_RESOURCE_LOCATOR);
		// Kept in a field as well: addMemoryResource always uses this instance, even if another
		// locator later takes over the memory scheme.
		registerLocator(memoryResourceLocator = new MemoryResourceLocator(MEMORY_SCHEME));

		// print default locators
		LOGGER.info("Default resource locators:");
		// Also lists any "-intercept" locators registered while the defaults were added.
		for (ResourceLocator resourceLocator : locators.values()) {
			LOGGER.info(" - '%s', class '%s' - '%s' ", resourceLocator.getScheme(), resourceLocator.getClass().getName(),
			        resourceLocator.getDescription());
		}

	}

	@Override
	public Resource addMemoryResource(String resource, InputStream is) throws IOException {
		// The whole stream is read into a byte array before it is stored.
		return memoryResourceLocator.addResource(resource, IOUtilities.getInputStreamBytes(is));
	}

	@Override
	public Resource addMemoryResource(String resource, byte[] data) {
		return memoryResourceLocator.addResource(resource, data);
	}

	/**
	 * Get the same locator instance but change resources created path with the passed prefix. To return to normal uses
	 * of locator instance, change back the resourcePathPrefix to null.
	 *
	 * @param resourceLocator resource locator which will be used to create a proxy instance
	 * @param resourcePrefix resource prefix which will be used by the proxy instance.
	 *
	 * @return a ResourceLocator proxy
	 */
	public ResourceLocator getLocatorProxy(ResourceLocator resourceLocator, String resourcePrefix) {
		// A new proxy on every call; the given locator is neither changed nor registered, and both
		// arguments must be non-null.
		return new ResourceLocatorProxy(resourceLocator, resourcePrefix);
	}

	/**
	 * Register a resource locator. Replaces a previously registered resource locator with the same scheme.
	 * 
	 * @param locator
	 */
	public void registerLocator(ResourceLocator locator) {
		ArgumentUtilities.validateIfNotNull(locator, "locator");
		LOGGER.info("Register resource locator, scheme '%s', locator '%s' ", locator.getScheme(), locator.getDescription());
		// put replaces any locator already held for the scheme.
		ResourceLocator old = locators.put(locator.getScheme(), locator);
		if (old != null) {
			LOGGER.info("A previous resource locator for scheme '%s' was already registered '%s' ", locator.getScheme(), old.getDescription());
		}
		// Gives locators built on AbstractResourceLocator a reference back to this service.
		if (locator instanceof AbstractResourceLocator) {
			((AbstractResourceLocator)locator).setResourceService(this);
		}
		// The interceptor's own locator goes through registerLocator too, so "classloader" also
		// checks "aurora.resource.intercept.classloader-intercept"; recursion stops once a scheme
		// has no configured folders.
		addResourceLocatorInterceptor(locator);
	}

	/** Register a resource locator interceptor. Replaces a previous interceptor with the same scheme. */
	public void registerLocatorInterceptor(ResourceLocatorInterceptor locatorInterceptor) {
		ArgumentUtilities.validateIfNotNull(locatorInterceptor, "locatorInterceptor");
		LOGGER.info("Register resource locator interceptor, scheme '%s', locator '%s' ", locatorInterceptor.getScheme(), locatorInterceptor.toString());
		// A later interceptor for the same scheme replaces the earlier one.
		ResourceLocatorInterceptor old = locatorInterceptors.put(locatorInterceptor.getScheme(), locatorInterceptor);
		if (old != null) {
			LOGGER.info("A previous resource locator interceptor for scheme '%s' was already registered '%s' ", old.getScheme(), old.toString());
		}
	}

	/**
	 * Unregister the resource locator
	 * 
	 * @param scheme String  The scheme associated to the resource locator to remove
	 */
	public void unregisterLocator(String scheme) {
		ArgumentUtilities.validateIfNotNull(scheme, "scheme");
		// Only the locator is removed; interceptors, "-intercept" locators and cached resources it
		// produced stay. Unknown schemes are ignored.
		locators.remove(scheme);
	}

	/**
	 * Get the resource locator interceptor associated to a specific scheme.
	 * 
	 * @param scheme
	 * @return the resource locator interceptor, or null if none is registered
	 */
	public ResourceLocatorInterceptor getResourceLocatorInterceptor(String scheme) throws ResourceException {
		ArgumentUtilities.validateIfNotNull(scheme, "scheme");
		// Returns null when no interceptor is registered, unlike getResourceLocator.
		return locatorInterceptors.get(scheme);
	}

	/**
	 * Get the resource locator associated to a specific scheme.
	 * 
	 * @param scheme
	 * @return the resource locator
	 * @throws ResourceException if the locator is not found
	 */
	public ResourceLocator getResourceLocator(String scheme) throws ResourceException {
		ArgumentUtilities.validateIfNotNull(scheme, "scheme");
		ResourceLocator resourceLocator = locators.get(scheme);
		// An unknown scheme is an error here, never a null result.
		if (resourceLocator == null) {
			throw new ResourceException("No resource locator is registered with scheme=" + scheme);
		}
		return resourceLocator;
	}

	/**
	 * Get all resource locators registered.
	 * 
	 * @return Collection
	 */
	public Collection<ResourceLocator> getResourceLocators() {
		// A read-only live view: later registrations and removals show through it.
		return Collections.unmodifiableCollection(locators.values());
	}

	/**
	 * Load a the specified resource
	 * 
	 * @param resourceURI resource uri
	 * @return resource
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public Resource resolve(String resourceURI) throws IOException {
		// The cache is looked up with the URI string exactly as given, before its scheme is
		// parsed.
		ArgumentUtilities.validateIfNotNull(resourceURI, "resourceURI");

		// Load resource from cache
		Resource res = cache.get(resourceURI);
		if (res != null) {
			return res;
		}

		// create the resource from the locator
		ResourceLocator locator = getResourceLocator(ResourceUtilities.getResourceScheme(resourceURI));
		// Reaching this line means the scheme parsed and a locator is registered for it; otherwise
		// ResourceException was thrown.
		res = locator.resolve(resourceURI);

		// store the resource for next use
		if (locator.canBeCached()) {
			// The cache may hand back a different instance than res; that one is returned.
			return cache.set(res);
		} else {
			// Locators that refuse caching are asked again on every call.
			return res;
		}
	}

	public Resource resolve(URL url) throws IOException {
		ArgumentUtilities.validateIfNotNull(url, "url");
		// Resolved like any other URI string; a file URL gives "file:/...", which the scheme
		// parser accepts.
		return resolve(url.toExternalForm());
	}

	/**
	 * Load a the specified resource
	 * 
	 * @param classLoader the classloader which resources will be loaded
	 * @param resourceName the resource name (related to the classloader path)
	 * @return resource
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public Resource resolve(ClassLoader classLoader, String resourceName) throws IOException {
		ArgumentUtilities.validateIfNotNull(classLoader, "classLoader");
		ArgumentUtilities.validateIfNotNull(resourceName, "resourceName");

		// A throwaway locator: it is not registered, and the result never enters the cache.
		ClassLoaderResourceLocator resourceLocator = new ClassLoaderResourceLocator(INLINE_CLASSLOADER_SHEME, classLoader);
		String resourceURI = ResourceUtilities.getResourceURI(INLINE_CLASSLOADER_SHEME, resourceName);
		return new ClassLoaderResourceLocator.ClassLoaderResource(resourceLocator, resourceURI, classLoader);
	}

	/**
	 * Load a the specified resource
	 * 
	 * @param baseResource base resource
	 * @param path relative path with base resource
	 * @return resource
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public Resource resolve(Resource baseResource, String path) throws IOException {
		// Resolved by the base resource's own locator; the service cache is not consulted.
		ResourceLocator resourceLocator = baseResource.getResourceLocator();
		return resourceLocator.resolve(baseResource, path);
	}

	/**
	 * Get buffered image resource
	 * 
	 * @param resourceURI resource uri
	 * @return image resource or a safe image if the resource cannot be loaded
	 */
	public BufferedImage getImage(String resourceURI) {
		Resource _res;
		try {
			_res = resolve(resourceURI);
			return loadImage(_res);
		} catch (IOException e) {
			LOGGER.warn("Cannot load module icon : " + e.getMessage());
			return ImageUtilities.getSafeImage();
		}
	}

	/**
	 * Get icon resource
	 * 
	 * @param resourceURI resource uri
	 * @return icon image or a safe icon if the resource cannot be loaded
	 */
	public Icon getIcon(String resourceURI) {
		Resource _res;
		try {
			_res = resolve(resourceURI);
			return loadIcon(_res);
		} catch (IOException e) {
			LOGGER.warn("Cannot load module icon : " + e.getMessage());
			return ImageUtilities.getSafeIcon();
		}
	}

	/**
	 * Load a buffered image.
	 * 
	 * @param resource The resource to load.
	 * @return image resource or a safe image in case of error.
	 */
	public BufferedImage loadImage(Resource resource) {
		try {
			// A missing resource yields the placeholder image without opening a stream.
			if (!resource.exists()) {
				return ImageUtilities.getSafeImage();
			}
			try (InputStream is = resource.getInputStream()) {
				// ImageIO.read returns null when no installed reader recognizes the data; the
				// placeholder image is returned then.
				BufferedImage image = ImageIO.read(is);
				return image != null ? image : ImageUtilities.getSafeImage();
			}
		} catch (IOException e) {
			LOGGER.error("Cannot read image '%s', reason '%s", resource, e.getMessage());
			return ImageUtilities.getSafeImage();
		}
	}

	/**
	 * Load an icon
	 * 
	 * @param resource The resource to load.
	 * @return icon resource or a safe icon in case of error.
	 */
	public Icon loadIcon(Resource resource) {
		try {
			// Same rule as loadImage: a missing resource gets the placeholder icon.
			if (!resource.exists()) {
				return ImageUtilities.getSafeIcon();
			}
			try (InputStream is = resource.getInputStream()) {
				BufferedImage image = ImageIO.read(is);
				return image != null ? new ImageIcon(image) : ImageUtilities.getSafeIcon();
			}
		} catch (IOException e) {
			LOGGER.error("Cannot read image '%s', reason '%s", resource, e.getMessage());
			return ImageUtilities.getSafeIcon();
		}
	}

	/**
	 * Get NULL resource.
	 * 
	 * Cannot be null, can be viewed and modified but it's temporary
	 * 
	 * @param resourceURI resource uri
	 * @return a resource which cannot be null.
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public Resource getNULLResource(String resourceURI) throws IOException {
		// Bypasses the cache and the registered locators; the result never exists and reads as
		// empty.
		return NULL_RESOURCE_LOCATOR.resolve(resourceURI);
	}

	/**
	 * Get the file of the resource.
	 * 
	 * @param resource the resource backed by a file.
	 * @return the file associated with resource
	 * @throws ResourceException if the resource is not a file type resource
	 */
	public File getResourceFile(Resource resource) throws ResourceException {
		// Only direct FileResource instances qualify; a ResourceProxy wrapping one is rejected, as
		// is null.
		if (resource instanceof FileResource) {
			FileResource fileResource = (FileResource)resource;
			return fileResource.getSupportFile();
		} else {
			throw new ResourceFileNotSupportedException("Resource '" + resource + "'is not a file type resource");
		}
	}

	/** A simple resource finder which never find resources. */
	private static class NullResourceLocator extends AbstractResourceLocator {
		public NullResourceLocator() {
			super("null");
		}

		@Override
		protected Resource doResolve(String resourceURI) throws IOException {
			// A new resource per call, never null.
			return new NotFoundResource(this, resourceURI);
		}
	}

	/**
	 * Stands for a missing resource: exists() is false, content is empty and lastModified() is 0.
	 */
	private static class NotFoundResource extends AbstractResource {
		/**
		 * A zero-length array holds nothing to change, so one instance backs every stream.
		 */
		private static final byte[] EMPTY = new byte[0];

		public NotFoundResource(AbstractResourceLocator resourceFinder, String resource) {
			super(resourceFinder, resource);
		}

		/**
		 * Return true if the specified resource exists.
		 * 
		 * @return always false for null resource
		 */
		@Override
		public boolean exists() throws IOException {
			return false;
		}

		/**
		 * Returns an empty input stream.
		 */
		@Override
		public InputStream getInputStream() throws IOException {
			// A fresh stream per call, so each reader starts at the beginning.
			return new ByteArrayInputStream(EMPTY);
		}

		/**
		 * Get the last modification
		 * 
		 * @return always 0L for null resource
		 */
		@Override
		public long lastModified() throws IOException {
			return AbstractResourceLocator.UNKNOW_LAST_MODIFIED;
		}
	}

	/** A default instance of AbstractResourceLocator which resolves nothing. */
	static final class DefaultAbstractResourceLocator extends AbstractResourceLocator {
		DefaultAbstractResourceLocator(String scheme) {
			super(scheme);
		}

		@Override
		protected Resource doResolve(String resourceURI) throws IOException {
			// Resolving through this locator yields null instead of a resource.
			return null;
		}
	}

	/**
	 * No-op cache: get always misses and set returns its argument, so every resolve reaches a
	 * locator.
	 */
	static final class ResourceManagerCacheEmpty implements ResourceManagerCache {
		@Override
		public Resource get(String resourceName) {
			return null;
		}

		@Override
		public Resource set(Resource resource) {
			return resource;
		}

		@Override
		public void clear() {
		}
	}

	/**
	 * Use an URL for creating a resource.
	 */
	public static class UrlResourceLocator extends AbstractResourceLocator {
		public UrlResourceLocator(String scheme) {
			super(scheme);
		}

		@Override
		protected Resource doResolve(String resourceURI) throws IOException {
			// new URL throws MalformedURLException, an IOException, for malformed strings or
			// protocols the JVM has no handler for. Resource paths carry no leading '/', so a
			// file path is taken from the root: file://tmp/a.png is /tmp/a.png.
			URL url = FILE_SCHEME.equals(getScheme())
					? new URL("file", "", "/" + URLUtilities.normalizePath(ResourceUtilities.getResourcePath(resourceURI)))
					: new URL(resourceURI);
			return new URLResourceLocator.URLResource(this, resourceURI, url);
		}
	}

	/**
	 * Register an interceptor for the locator's scheme when intercept folders are configured for it.
	 * 
	 * @param locator
	 */
	private void addResourceLocatorInterceptor(ResourceLocator locator) {
		// read the configured interceptor folders for this scheme
		String[] folders = application.getConfiguration().getStrings("aurora.resource.intercept." + locator.getScheme());
		// Without configured folders for this scheme no interceptor is created; the key is e.g.
		// "aurora.resource.intercept.home".
		if (ObjectUtilities.isEmpty(folders))
			return;

		// create interceptor locator
		LOGGER.info("Add resource interceptors for '%s'", locator.getScheme());
		// Gets its own scheme, e.g. "home-intercept", and is registered like any other locator, so
		// it can also be resolved directly.
		FileResourceLocator interceptorLocator = new FileResourceLocator(locator.getScheme() + "-intercept");
		for (String folder : folders) {
			LOGGER.info("  - add folder  %s", folder);
			interceptorLocator.addFolder(new File(folder));
		}
		registerLocator(interceptorLocator);

		// create interceptor
		ResourceLocatorInterceptorImpl interceptr = new ResourceLocatorInterceptorImpl(locator.getScheme(), interceptorLocator);

		// register interceptor
		registerLocatorInterceptor(interceptr);
	}

	/**
	 * An interceptor using a FileResourceLocator for intercepting and resolving resources to some other locations.
	 */
	static class ResourceLocatorInterceptorImpl implements ResourceLocatorInterceptor {
		// the scheme intercepted
		private String scheme;
		private FileResourceLocator interceptorLocator;

		/**
		 * Create an interceptor on a specified resource scheme.
		 * 
		 * @param scheme the scheme of the resource that can be intercepted (resources of other scheme will be ignored)
		 * @param interceptorLocator an interceptor which intercept and resolve a resource to some other location.
		 */
		ResourceLocatorInterceptorImpl(String scheme, FileResourceLocator interceptorLocator) {
			this.scheme = scheme;
			this.interceptorLocator = interceptorLocator;
		}

		/**
		 * @see ResourceLocatorInterceptor#getScheme()
		 */
		public String getScheme() {
			return scheme;
		}

		/**
		 * @see ResourceLocatorInterceptor#intercept(ResourceLocator, String)
		 */
		public Resource intercept(ResourceLocator resourceLocator, String resourceURI) throws IOException {
			// resource path
			String resourcePath = ResourceUtilities.getResourcePath(resourceURI);
			// The target locator's own path mapping is applied first, so a proxy with prefix
			// "skin" looks up "skin/" plus the path in the intercept folders.
			resourcePath = resourceLocator.getResourcePath(resourcePath);
			// try to resolve the resource path with a file locator, which will intercept the resource
			Resource resource = interceptorLocator.resolveByPath(resourcePath);
			if (resource.exists() && LOGGER.isDebugEnabled()) {
				LOGGER.debug("Resource '%s' was intercepted and resolved to '%s'", resourceURI, resource.getURI());
			}
			// Returned even when missing; callers must check exists() themselves.
			return resource;
		}

		@Override
		public Resource validate(Resource resource) throws IOException {
			// Resources pass through unchanged.
			return resource;
		}
	}
}
