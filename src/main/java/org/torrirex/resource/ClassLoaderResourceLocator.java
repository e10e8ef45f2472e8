/*
 * Resolves URIs to entries of a class loader: each resolved resource looks up its path with
 * getResource, caches whether it exists, and reads or dates the entry through the loader. With no
 * loader given, ClassUtilities.getClassLoader supplies one again on every resolution.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

public class ClassLoaderResourceLocator extends AbstractResourceLocator {

  private ClassLoader classLoader;

  public ClassLoaderResourceLocator() {
    super("classloader");
  }

  public ClassLoaderResourceLocator(String scheme) {
    this(scheme, null);
  }

  /**
   * A null classLoader is allowed and means the fallback loader is picked in doResolve.
   */
  public ClassLoaderResourceLocator(String scheme, ClassLoader classLoader) {
    super(scheme);
    this.classLoader = classLoader;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  @Override
  protected Resource doResolve(String resourceURI) throws IOException {
    ClassLoader classLoader;
    if (this.classLoader != null) {
      classLoader = this.classLoader;
    }
    else {
      classLoader = ClassUtilities.getClassLoader();
    }
    return new ClassLoaderResource(this, resourceURI, classLoader);

  }

  /**
   * Marks results as cacheable, overriding the base locator's false.
   */
  @Override
  public boolean canBeCached() {
    return true;
  }

  @Override
  public String toString() {
    return "ClassLoaderResourceLocator{classLoader=" + classLoader + '}';
  }

  static class ClassLoaderResource extends AbstractResource {

    private ClassLoader classLoader;
    /**
     * Null until the first exists call, then the cached answer for this object's lifetime; refresh
     * does not reset it.
     */
    private Boolean exists;

    public ClassLoaderResource(AbstractResourceLocator resourceFinder, String resourceURI,
        ClassLoader classLoader) {
      super(resourceFinder, resourceURI);
      this.classLoader = classLoader;
    }

    @Override
    public boolean exists() throws IOException {
      if (exists == null) {
        // Always search from root
        exists = classLoader.getResource(getPath()) != null;
      }
      return exists;
    }

    /**
     * When the entry is missing or the loader yields no stream, the base method throws its
     * "doesn't exists" IOException.
     */
    @Override
    public InputStream getInputStream() throws IOException {
      if (!exists()) {
        return super.getInputStream();
      }
      InputStream stream = classLoader.getResourceAsStream(getPath());
      if (stream == null) {
        return super.getInputStream();
      }
      else {
        return stream;
      }
    }

    /**
     * Returns 0 (UNKNOW_LAST_MODIFIED) if the entry is missing or its URL is null; otherwise the
     * time comes from the URL through URLUtilities.
     */
    @Override
    public long lastModified() throws IOException {
      if (!exists()) {
        return AbstractResourceLocator.UNKNOW_LAST_MODIFIED;
      }
      URL url = toURL();
      if (url == null) {
        return AbstractResourceLocator.UNKNOW_LAST_MODIFIED;
      }
      else {
        return URLUtilities.getLastModified(url);
      }
    }

    /**
     * May return null when the loader finds no entry, a case lastModified handles.
     */
    @Override
    public URL toURL() throws ResourceURLNotSupportedException {
      // Always search from root
      return classLoader.getResource(getPath());
    }
  }
}
