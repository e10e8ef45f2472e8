/*
 * Holds byte arrays in memory as resources of this locator's scheme. Names are turned into URIs on
 * add and looked up by exact URI on resolve, and unknown URIs get the NULL resource.
 */
package org.torrirex.resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torrirex.utilities.IOUtilities;

public class MemoryResourceLocator extends AbstractResourceLocator {

  private Map<String, Resource> resources = new ConcurrentHashMap<>();

  public MemoryResourceLocator(String scheme) {
    super(scheme);
  }

  public Resource addResource(String resource, InputStream is) throws IOException {
    return addResource(resource, IOUtilities.getInputStreamBytes(is));
  }

  /**
   * The array is stored without copying, so later changes to it show in every read; adding the
   * same name again replaces the entry and its timestamp.
   */
  public Resource addResource(String resource, byte[] data) {
    resource = ResourceUtilities.getResourceURI(getScheme(), resource);
    MemoryResource res = new MemoryResource(this, resource, data);
    resources.put(resource, res);
    return res;
  }

  /**
   * The name becomes a URI with this locator's scheme, as in addResource, before it is removed.
   */
  public Resource removeResource(String resource) {
   return resources.remove(ResourceUtilities.getResourceURI(getScheme(), resource));
  }

  @Override
  protected Resource doResolve(String resourceURI) throws IOException {
    Resource res = resources.get(resourceURI);
    if (res != null) {
      return res;
    }
    else {
      return getResourceService().getNULLResource(resourceURI);
    }
  }

  /**
   * Always reports that it exists; writing, deleting, length and URL fall back to the base class
   * defaults.
   */
  class MemoryResource extends AbstractResource {
    private byte[] data;
    private long lastModified;

    MemoryResource(AbstractResourceLocator resourceFinder, String resource, byte[] data) {
      super(resourceFinder, resource);
      this.data = data;
      this.lastModified = System.currentTimeMillis();
    }

    @Override
    public boolean exists() throws IOException {
      return true;
    }

    /**
     * A new stream per call, so each reader starts at the first byte.
     */
    @Override
    public InputStream getInputStream() throws IOException {
      return new ByteArrayInputStream(data);
    }

    @Override
    public long lastModified() throws IOException {
      return lastModified;
    }
  }
}
