/*
 * Resolves dependencies against a remote base resource through that resource's locator. The layout
 * path is resolved relative to the base; for locators that are not file-based, a query string
 * carrying the dependency's namespace, name, type, version and component is appended. Removing
 * dependencies is refused.
 */
package org.torrirex.repository.impl;

import java.io.IOException;
import java.net.URL;

import org.torrirex.dependency.Dependency;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.repository.Repository;
import org.torrirex.repository.RepositoryLayout;
import org.torrirex.resource.FileResourceLocator;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceLocator;
import org.torrirex.resource.URLResourceLocator;

public class RemoteRepository extends AbstractRepository {
  static Logger LOGGER = LoggerFactory.getLogger(RemoteRepository.class);

  /**
   * Query parameter names used by resolveCommon when the repository is not file-based.
   */
  public static final String NAMESPACE = "namespace";
  public static final String NAME = "name";
  public static final String TYPE = "type";
  public static final String VERSION = "version";
  public static final String COMPONENT = "component";

  private ResourceLocator resourceLocator;
  private Resource baseResource;

  /**
   * The locator is read from the base resource once, so later resolves always use the locator the
   * base had at construction.
   */
  public RemoteRepository(RepositoryLayout repositoryLayout, Resource baseResource) {
    super(repositoryLayout);
    this.baseResource = baseResource;
    this.resourceLocator = baseResource.getResourceLocator();
  }

  public Resource getBaseResource() {
    return baseResource;
  }

  /**
   * Gives "title (uri)" when a title is set, otherwise just the base URI.
   */
  @Override
  public String getDescription() {
    StringBuilder builder = new StringBuilder(64);
    if (getTitle() != null) {
      builder.append(getTitle()).append(" (");
    }
    builder.append(baseResource.getURI());
    if (getTitle() != null) {
      builder.append(")");
    }
    return builder.toString();
  }

  @Override
  public Resource resolve(Dependency dependency, DependencyComponent component) throws IOException {
    String path = getDependencyPath(dependency, component);
    return resolveCommon(dependency, component, path);
  }

  /**
   * For a non-file repository, the path becomes "path?" followed by the encoded parameters; file
   * repositories get the bare path, since a query string would become part of a file name.
   */
  private Resource resolveCommon(Dependency dependency, DependencyComponent component, String path) throws IOException {
    StringBuilder builder = new StringBuilder(path);
    if (resolveWithParameters()) {
      Parameters parameters = ParameterUtilities.newParameters();
      parameters.setString(NAMESPACE, dependency.getNamespace());
      parameters.setString(NAME, dependency.getName());
      parameters.setString(TYPE, dependency.getType().getType());
      parameters.setString(VERSION, dependency.getVersion().getValue());
      parameters.setString(COMPONENT, component.name());
      builder.append('?');
      builder.append(ParameterUtilities.encodeParameters(parameters));
    }
    return resourceLocator.resolve(baseResource, builder.toString());
  }

  /**
   * Protected so subclasses can turn the query parameters on or off.
   */
  protected boolean resolveWithParameters() {
    return !isFileRespository();
  }

  /**
   * Treated as file-based when the locator is a FileResourceLocator, a URL locator whose URL uses
   * the "file" protocol, or any locator whose scheme is "file".
   */
  private boolean isFileRespository() {
    if (resourceLocator instanceof FileResourceLocator) {
      return true;
    }
    if (resourceLocator instanceof URLResourceLocator) {
      URL url = ((URLResourceLocator) resourceLocator).getURL();
      return "file".equals(url.getProtocol());
    }
    // file: URIs are served by the service's URL locator, under the "file" scheme
    return "file".equals(resourceLocator.getScheme());
  }

  @Override
  public void delete(Dependency dependency) throws IOException {
    ExceptionUtilities.throwUnsupportedOperation("Removing dependencies from remote repositories is not supported");
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("RemoteRepository");
    sb.append("{resourceLocator=").append(resourceLocator);
    sb.append(", baseResource=").append(baseResource);
    sb.append('}');
    return sb.toString();
  }
}
