package org.torrirex.resource;

import java.io.IOException;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;

/**
 * This implementation of a ResourceLocator use a proxy pattern. It delegates
 * all calls to the initial locator but change the input URL request to the
 * delegated object.
 */
class ResourceLocatorProxy implements ResourceLocator {
	
	/**
	 * All calls are forwarded to this locator; only the path is rewritten before delegation.
	 */
	private ResourceLocator locator;
	
	private String resourcePathPrefix;
	
	/**
	 * Unlike the other constructor, nothing is checked here and the prefix stays null until it is
	 * set.
	 */
	public ResourceLocatorProxy(ResourceLocator locator) {
		this.locator = locator;
	}
	
	/**
	 * Constructor
	 * 
	 * @param locator a resource locator which will execute the actual loading.
	 * @param resourcePathPrefix
	 */
	public ResourceLocatorProxy(ResourceLocator locator, String resourcePathPrefix) {
		ArgumentUtilities.validateIfNotNull(locator, "locator");
		ArgumentUtilities.validateIfNotNull(resourcePathPrefix, "resourcePathPrefix");
		this.locator = locator;
		this.resourcePathPrefix = resourcePathPrefix;
	}
	
	@Override
	public String getScheme() {
		return locator.getScheme();
	}
	
	@Override
	public String getDescription() {
		return locator.getDescription() + ", proxied with prefix " + resourcePathPrefix;
	}
	
	public String getResourcePathPrefix() {
		return resourcePathPrefix;
	}
	
	/**
	 * Takes effect for every later resolve through this proxy.
	 */
	public void setResourcePathPrefix(String resourcePathPrefix) {
		this.resourcePathPrefix = resourcePathPrefix;
	}
	
	@Override
	public String getResourcePath(String resourcePath) {
		StringBuilder builder = new StringBuilder(64);
		// Prefix and path are joined with '/': prefix "skin" and path "icons/a.png" give "skin/"
		// followed by the normalized "icons/a.png".
		if (StringUtilities.isNotEmpty(resourcePathPrefix)) {
			builder.append(resourcePathPrefix).append('/');
		}
		URLUtilities.normalizePath(builder, resourcePath);
		return builder.toString();
	}
	
	@Override
	public Resource resolve(String resourceURI) throws IOException {
		// The URI is split so only the path gets the prefix; scheme and query pass through
		// unchanged to the delegate.
		String baseScheme = ResourceUtilities.getResourceScheme(resourceURI);
		String basePath = ResourceUtilities.getResourcePath(resourceURI);
		String baseQuery = ResourceUtilities.getResourceQuery(resourceURI);
		return locator.resolve(ResourceUtilities.getResourceURI(baseScheme, getResourcePath(basePath), baseQuery));
	}
	
	@Override
	public Resource resolve(Resource baseResource, String path) throws IOException {
		// The base resource URI already carries the prefix, so the result goes straight to the delegate.
		return locator.resolve(ResourceUtilities.getResourceURI(baseResource, path));
	}
	
	@Override
	public Resource resolveByPath(String resourcePath) throws IOException {
		return resolve(ResourceUtilities.getResourceURI(getScheme(), resourcePath));
	}
	
	@Override
	public void addResourceChangeListener(ResourceChangedListener listener) {
		locator.addResourceChangeListener(listener);
	}
	
	@Override
	public void removeResourceChangeListener(ResourceChangedListener listener) {
		locator.removeResourceChangeListener(listener);
	}
	
	/**
	 * Check if the resource can be cached and its content be used again.
	 * 
	 * @return true if resource can be cached, false otherwise.
	 */
	@Override
	public boolean canBeCached() {
		return locator.canBeCached();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ResourceLocatorProxy");
		sb.append("{resourcePathPrefix='").append(resourcePathPrefix).append('\'');
		sb.append(", locator=").append(locator);
		sb.append('}');
		return sb.toString();
	}
}
