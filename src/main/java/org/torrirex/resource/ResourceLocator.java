package org.torrirex.resource;

import java.io.IOException;

public interface ResourceLocator {

  /**
   * Retrieve resource locator scheme.
   *
   * @return locator scheme
   */
  String getScheme();

  /**
   * Retrieve resource locator description
   *
   * @return resource locator description
   */
  String getDescription();


  /**
   * Normalize resourcePath when a resource is located with a scheme
   *
   * @param resourcePath resource path to normalize
   * @return normalized resourcePath
   */
  String getResourcePath(String resourcePath);

  /**
   * Retrieve a resource from this resource locator
   *
   * @param resourcePath resource URI
   * @return discovered resource
   */
  Resource resolve(String resourcePath) throws IOException;

  /**
   * Resolution of a resource path, prefixed with this locator scheme
   *
   * @param resourcePath resource path
   * @return discovered resource
   * @throws IOException
   */
  Resource resolveByPath(String resourcePath) throws IOException;

  /**
   * Relative Resolution of a resource path against a base resource that acts as base folder.
   *
   * @param baseResource base resource that act as the base folder
   * @param path         relative path
   * @return discovered resource
   */
  Resource resolve(Resource baseResource, String path) throws IOException;

  /**
   * Listeners receive CHANGED events for resources of this locator that are being watched.
   */
  void addResourceChangeListener(ResourceChangedListener listener);

  void removeResourceChangeListener(ResourceChangedListener listener);

  /**
   * False by default in AbstractResourceLocator. The class-loader and memory locators return true.
   */
  boolean canBeCached();
}
