/*
 * Combines several repositories into one ordered search: resolve asks each member in list order
 * and returns the first resource that exists, skipping members that throw IOException. When no
 * member has it, a null resource is returned, carrying the path from this composite's own layout.
 * verify succeeds as soon as any single member verifies the dependency. Members are added at the
 * front for the highest priority or at the end for the lowest.
 */
package org.torrirex.repository.impl;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.torrirex.dependency.Dependency;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.repository.Repository;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.CollectionUtilities;

public class CompositeRepository extends AbstractRepository {
  private static Logger LOGGER = LoggerFactory.getLogger(CompositeRepository.class);

  /**
   * Order matters: it is the search order used by resolve and verify.
   */
  private List<Repository> repositories = CollectionUtilities.newConcurrentList();

  /**
   * Index 0 makes the new repository the first one consulted.
   */
  public void insertRepository(Repository repository) {
    repositories.add(0, repository);
  }

  public void addRepository(Repository repository) {
    repositories.add(repository);
  }

  public void removeRepository(Repository repository) {
    repositories.remove(repository);
  }

  /**
   * Read-only view; changes go through the add, insert and remove methods.
   */
  public Collection<Repository> getRepositories() {
    return Collections.unmodifiableCollection(repositories);
  }

  public void removeAll() {
    repositories.clear();
  }

  public boolean isEmpty() {
    return repositories.size() == 0;
  }

  public int size() {
    return repositories.size();
  }

  @Override
  public Resource resolve(Dependency dependency, DependencyComponent component) throws IOException {
    for (Repository repository : repositories) {
      String logMessage = String.format("Dependency '%s' checked in repository '%s'", dependency.getLabel(), repository.getDescription());
      try {
        Resource resource = repository.resolve(dependency, component);
        if (resource.exists()) {
          LOGGER.debug("%s and resolved, URI '%s'", logMessage, resource.getURI());
          return resource;
        }
      } catch (IOException e) {
        // candidate resource could not be resolved or reached
        LOGGER.debug("%s failed, reason %s", logMessage, e.getMessage());
        continue;
      }
      // Reached when the member answered but the resource does not exist; the search moves on to
      // the next member.
      LOGGER.debug(logMessage);
    }
    // dependency could not be resolved
    return ResourceService.getInstance().getNULLResource(getDependencyPath(dependency, component));
  }

  @Override
  public boolean verify(Dependency dependency) {
    // verify if the dependency is contained in any repository
    for (Repository repository : repositories) {
      LOGGER.debug("Dependency '%s' checked in repository '%s'", dependency.getLabel(), repository.getDescription());
      if (repository.verify(dependency)) {
        LOGGER.debug("Dependency '%s' verified with repository '%s'", dependency.getLabel(), repository.getDescription());
        return true;
      }
    }
    return false;
  }

  @Override
  public void delete(Dependency dependency) throws IOException {
  }

  @Override
  public String toString() {
    return "CompositeRepository{" +
        "repositories=" + repositories +
        '}';
  }
}
