package org.torrirex.resource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Find and load resources. All actions on resources in Aurora should go trough this service.
 */
public abstract class ResourceService extends AbstractService {

	/**
	 * Used both as this service's id and as the lookup key in getInstance.
	 */
	public static final String ID = "ResourceService";

	/**
	 * The cast throws ClassCastException if the service registered under ID is not a
	 * ResourceService.
	 */
	public static ResourceService getInstance() {
		return (ResourceService) ApplicationContext.getApplication().getService(ID);
	}
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<? extends Service> getServiceClass() {
		return ResourceService.class;
	}

	/**
	 * The stream variant serves callers without a byte array; both store the content as a memory
	 * resource.
	 */
	public abstract Resource addMemoryResource(String resource, InputStream is) throws IOException;

	public abstract Resource addMemoryResource(String resource, byte[] data);
	
	/**
	 * Get the same locator instance but change resources created path with the passed prefix. To return to normal uses
	 * of locator instance, change back the resourcePathPrefix to null.
	 * 
	 * @param resourceLocator resource locator which will be used to create a proxy instance
	 * @param resourcePrefix resource prefix which will be used by the proxy instance.
	 * 
	 * @return a ResourceLocator proxy
	 */
	public abstract ResourceLocator getLocatorProxy(ResourceLocator resourceLocator, String resourcePrefix);
	
	/**
	 * Register a resource locator. Replaces a previously registered resource locator with the same scheme.
	 * 
	 * @param locator
	 */
	public abstract void registerLocator(ResourceLocator locator);

	/**
	 * Unregister the resource locator
	 * 
	 * @param scheme String  The scheme associated to the resource locator to remove
	 */
	public abstract void unregisterLocator(String scheme);

	/**
	 * Get the resource locator associated to a specific scheme.
	 * 
	 * @param scheme
	 * @return the resource locator
	 * @throws ResourceException if the locator is not found
	 */
	public abstract ResourceLocator getResourceLocator(String scheme) throws ResourceException;

	/**
	 * Load a the specified resource
	 * 
	 * @param resource resource uri
	 * @return resource
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public abstract Resource resolve(String resource) throws IOException;

	/**
	 * Load a the specified resource
	 * 
	 * @param classLoader the classloader which resources will be loaded
	 * @param resourceName the resource name (related to the classloader path)
	 * @return resource
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public abstract Resource resolve(ClassLoader classLoader, String resourceName) throws IOException;

	/**
	 * Get buffered image resource
	 * 
	 * @param resource resource uri
	 * @return image resource or a safe image if the resource cannot be loaded
	 */
	public abstract BufferedImage getImage(String resource);

	/**
	 * Get icon resource
	 * 
	 * @param resource resource uri
	 * @return icon image or a safe icon if the resource cannot be loaded
	 */
	public abstract Icon getIcon(String resource);

	/**
	 * Load a buffered image.
	 * 
	 * @param resource The resource to load.
	 * @return image resource or a safe image in case of error.
	 */
	public abstract BufferedImage loadImage(Resource resource);

	/**
	 * Load an icon
	 * 
	 * @param resource The resource to load.
	 * @return icon resource or a safe icon in case of error.
	 */
	public abstract Icon loadIcon(Resource resource);

	/**
	 * Get NULL resource. Cannot be null, can be viewed and modified but it's temporary
	 * 
	 * @param resourceURI resource uri
	 * @return a resource which cannot be null.
	 * @throws IOException if an IO exception occurs while loading the resource
	 */
	public abstract Resource getNULLResource(String resourceURI) throws IOException;

}
