/*
 * Provides the shared base for resources identified by a URI string and owned by a locator. Path,
 * file, query and name are derived from that string through ResourceUtilities, and the path is
 * also passed through the locator's getResourcePath. Watching, unwatching and refresh delegate to
 * the locator, which runs the change monitor. Reading, writing, deleting, length and URL default
 * to failing or unknown values, so subclasses override only what they support.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;

public abstract class AbstractResource implements Resource {

  protected final AbstractResourceLocator resourceLocator;
  protected final String resourceURI;

  /**
   * Both arguments are validated as non-null; the URI string is the resource's identity for
   * equals, hashCode and toString.
   */
  public AbstractResource(AbstractResourceLocator resourceLocator, String resourceURI) {
    ArgumentUtilities.validateIfNotNull(resourceLocator, "resourceLocator");
    ArgumentUtilities.validateIfNotNull(resourceURI, "resource");

    this.resourceLocator = resourceLocator;
    this.resourceURI = resourceURI;
  }

  public ResourceLocator getResourceLocator() {
    return resourceLocator;
  }

  public String getFile() {
    return ResourceUtilities.getResourceFile(resourceURI);
  }

  public String getPath() {
    String path = ResourceUtilities.getResourcePath(resourceURI);
    return resourceLocator.getResourcePath(path);
  }

  public String getQuery() {
    return ResourceUtilities.getResourceQuery(resourceURI);
  }

  /**
   * An empty query yields the shared ParameterUtilities.EMPTY instance instead of a newly parsed
   * Parameters object.
   */
  public Parameters getQueryParameters() {
    String query = getQuery();
    if (StringUtilities.isEmpty(query)) {
      return ParameterUtilities.EMPTY;
    }
    return ParameterUtilities.newParameters(URLUtilities.parseQuery(query));
  }

  public String getName() {
    return FileUtilities.getFileName(getPath());
  }

  public void watch() {
    resourceLocator.addWatchedResource(this);
  }

  public void unWatch() {
    resourceLocator.removeWatchedResource(this);
  }

  public void refresh() throws IOException {
    resourceLocator.refresh();
  }

  public void delete() throws IOException {
    throw new IOException("Resource doesn't supports deletion : " + resourceURI);
  }

  /**
   * With the base delete, an existing resource still throws here; only subclasses that override
   * delete can succeed.
   */
  public void deleteIfExists() throws IOException {
    if (exists()) {
      delete();
    }
  }

  public InputStream getInputStream() throws IOException {
    throw new IOException("Resource doesn't exists : " + resourceURI);
  }

  public OutputStream getOutputStream() throws IOException {
    throw new IOException("Resource doesn't supports writing : " + resourceURI);
  }

  /**
   * Returns -1 (UNKNOW_SIZE) unless a subclass overrides it.
   */
  public long length() throws IOException {
    return AbstractResourceLocator.UNKNOW_SIZE;
  }

  public URL toURL() throws IOException {
    throw new ResourceURLNotSupportedException("Resource doesn't support URLs");
  }

  @Override
  public URI toURI() throws URISyntaxException {
    return new URI(getURI());
  }

  @Override
  public String getURI() {
    return resourceURI;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Equality needs the exact same runtime class and URI string, so two instances from different
    // locators with the same class and URI are equal, and hashed collections such as the locator's
    // watched set treat them as one entry.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    AbstractResource that = (AbstractResource) o;

    return resourceURI.equals(that.resourceURI);
  }

  @Override
  public int hashCode() {
    return resourceURI.hashCode();
  }

  @Override
  public String toString() {
    return resourceURI;
  }
}
