/*
 * Serves dependencies from a folder on disk. Each instance gets its own locator scheme
 * "local-repository-N", numbered from a shared counter, and registers that locator with the
 * application's resource service. Dependency paths from the layout are turned into URIs under that
 * scheme and resolved by the locator. The flat layout is the default.
 */
package org.torrirex.repository.impl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.torrirex.dependency.Dependency;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.repository.Repository;
import org.torrirex.repository.RepositoryLayout;
import org.torrirex.resource.FileResourceLocator;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceUtilities;

public class LocalRepository extends AbstractRepository {
  static Logger LOGGER = LoggerFactory.getLogger(LocalRepository.class);

  private static String REPOSITORY_SCHEME = "local-repository-";
  /**
   * Starts at 1 and is shared by all instances, so the first repository uses scheme
   * "local-repository-1", the next "local-repository-2", and so on, keeping schemes distinct
   * within the process.
   */
  private static AtomicInteger COUNT = new AtomicInteger(1);

  private FileResourceLocator locator;

  public LocalRepository(AbstractApplication application, File location) {
    this(application, location, RepositoryLayout.Type.FLAT);
  }

  public LocalRepository(AbstractApplication application, File location, RepositoryLayout.Type repositoryLayoutType) {
    this(application, new FileResourceLocator(REPOSITORY_SCHEME + Integer.toString(COUNT.getAndIncrement()), location),
      repositoryLayoutType);
  }

  /**
   * The locator is registered during construction, so the application's resource service knows the
   * scheme before any resolve call on this repository.
   */
  protected LocalRepository(AbstractApplication application, FileResourceLocator locator,
    RepositoryLayout.Type repositoryLayoutType) {
    super(RepositoryLayout.newRepositoryLayout(repositoryLayoutType));
    this.locator = locator;
    application.getResourceService().registerLocator(locator);
    setTitle("Local Repository");
  }

  public FileResourceLocator getFileResourceLocator() {
    return locator;
  }

  @Override
  public String getDescription() {
    StringBuilder builder = new StringBuilder(64);
    builder.append(getTitle()).append(" (").append(locator.getFolder()).append(")");
    return builder.toString();
  }

  @Override
  public Resource resolve(Dependency dependency, DependencyComponent component) throws IOException {
    String path = getDependencyPath(dependency, component);
    String resourceURI = ResourceUtilities.getResourceURI(locator.getScheme(), path);
    return locator.resolve(resourceURI);
  }

  @Override
  public void delete(Dependency dependency) throws IOException {
    // delete a local repository dependencies only
    // components: dependencies, MD5, SHA1
    resolve(dependency, DependencyComponent.DEPENDENCY).deleteIfExists();
    resolve(dependency, DependencyComponent.SHA1).deleteIfExists();
    resolve(dependency, DependencyComponent.MD5).deleteIfExists();
  }

  @Override
  public String toString() {
    return "LocalRepository{" +
        "location=" + locator.getFolder() +
        '}';
  }
}
