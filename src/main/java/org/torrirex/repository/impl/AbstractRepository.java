/*
 * Base for dependency repositories: it turns a dependency into a layout path, adds a ".md5" or
 * ".sha1" suffix for checksum files, and builds verification, checksum reading and id computation
 * on top of the per-component resolve(dependency, component) that each subclass provides. verify
 * resolves the artifact first and then checks it against an MD5 file, falling back to SHA1.
 * getChecksum prefers SHA1 and falls back to MD5. getId uses that checksum, or the artifact's
 * modification time when no checksum file exists. The layout and title are per-instance state that
 * subclasses set through the constructor and setTitle.
 */
package org.torrirex.repository.impl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.torrirex.dependency.Dependency;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.repository.Repository;
import org.torrirex.repository.RepositoryLayout;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.ChecksumUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.StringUtilities;

public abstract class AbstractRepository implements Repository {
  private static Logger LOGGER = LoggerFactory.getLogger(AbstractRepository.class);

  private static final String MD5_EXTENSION = ".md5";
  private static final String SHA1_EXTENSION = ".sha1";

  /**
   * Shared layout used as the field initializer; both constructors assign repositoryLayout
   * afterwards.
   */
  private static RepositoryLayout DEFAULT_REPOSITORY_FORMAT =
    RepositoryLayout.newRepositoryLayout(RepositoryLayout.Type.MAVEN2);
  protected RepositoryLayout repositoryLayout = DEFAULT_REPOSITORY_FORMAT;
  private String title;

  public AbstractRepository() {
    this(RepositoryLayout.newRepositoryLayout("maven2"));
  }

  public AbstractRepository(RepositoryLayout repositoryLayout) {
    this.repositoryLayout = repositoryLayout;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Subclasses override this to add location details; here the title alone is used, so it is null
   * until setTitle is called.
   */
  @Override
  public String getDescription() {
    return getTitle();
  }

  @Override
  public RepositoryLayout getRepositoryLayout() {
    return repositoryLayout;
  }

  /**
   * The DEPENDENCY component adds no suffix, so for a layout path "g/a-1.0.jar" the MD5 component
   * gives "g/a-1.0.jar.md5" and SHA1 gives "g/a-1.0.jar.sha1".
   */
  protected String getDependencyPath(Dependency dependency, DependencyComponent component) {
    String path = repositoryLayout.getPath(dependency);
    switch (component) {
      case MD5:
        path += MD5_EXTENSION;
        break;
      case SHA1:
        path += SHA1_EXTENSION;
        break;
    }
    return path;
  }

  protected File getDependencyLocation(File base, Dependency dependency, DependencyComponent component) {
    String path = getDependencyPath(dependency, component);
    return new File(base, path);
  }

  @Override
  public Resource resolve(Dependency dependency) throws IOException {
    return resolve(dependency, DependencyComponent.DEPENDENCY);
  }

  /**
   * The result is false only when the artifact itself is missing or unreachable, or when a
   * checksum file exists and does not match. A missing or unreachable checksum file counts as
   * verified.
   */
  @Override
  public boolean verify(Dependency dependency) {
    Resource dependencyResource = null;

    // resolve the dependency
    try {
      dependencyResource = resolveResource(dependency, DependencyComponent.DEPENDENCY);
      if (!dependencyResource.exists()) {
        return false;
      }
    } catch (IOException e) {
      LOGGER.debug("Dependency '%s' failed to resolve in repository '%s', reason:%s", dependency, this, e.getMessage());
      return false;
    }

    // resolve checkum
    Resource componentChecksum;
    try {
      // MD5 is tried first; when an MD5 file exists, SHA1 is never consulted, even if the MD5
      // comparison fails.
      componentChecksum = resolveResource(dependency, DependencyComponent.MD5);
      if (componentChecksum.exists()) {
        return verify(dependencyResource, dependency, DependencyComponent.MD5);
      }
      componentChecksum = resolveResource(dependency, DependencyComponent.SHA1);
      if (!componentChecksum.exists()) {
        // can't do more and have the dependency resource resolved
        return true;
      }
      return verify(dependencyResource, dependency, DependencyComponent.SHA1);
    } catch (IOException e) {
      LOGGER.debug("Dependency '%s' checksum failed to resolve in repository '%s', reason:%s", dependency, this,
        e.getMessage());
      return true;
    }
  }

  /**
   * The id has the form "id:version:suffix", where the suffix is the lower-cased checksum or,
   * without one, the artifact's last-modified time as yyyyMMddkkmmss (kk is the hour 1-24). If
   * resolving the artifact fails, the id ends with the trailing ':'.
   */
  @Override
  public String getId(Dependency dependency) {
    StringBuilder builder = new StringBuilder(64);
    builder.append(dependency.getId()).
      append(':').
      append(dependency.getVersion().getValue()).
      append(':');
    String checksum = getChecksum(dependency);
    if (checksum != null) {
      builder.append(checksum.toLowerCase());
    } else {
      try {
        Resource resource = resolve(dependency);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
        builder.append(dateFormat.format(new Date(resource.lastModified())));
      } catch (IOException e) {
        LOGGER.warn("Cannot compute dependency '%s' id", e);
      }
    }
    return builder.toString();
  }

  /**
   * SHA1 wins over MD5 here, the reverse of the order used by verify.
   */
  @Override
  public String getChecksum(Dependency dependency) {
    String checksum = getChecksum(dependency, DependencyComponent.SHA1);
    if (checksum != null) {
      return checksum;
    }
    return getChecksum(dependency, DependencyComponent.MD5);
  }

  /**
   * Returns null when the checksum file is absent, unreadable or empty. Otherwise it returns the
   * first whitespace-separated token whose length is exactly 32 for MD5 or 40 for SHA1, so "<40
   * hex chars>  a-1.0.jar" yields the hash token.
   */
  public String getChecksum(Dependency dependency, DependencyComponent component) {
    Resource checksumResource = null;
    try {
      checksumResource = resolveResource(dependency, component);
      if (!checksumResource.exists()) {
        return null;
      }
    } catch (IOException e) {
      LOGGER.debug("Dependency component '%s' could not be retrived from repository '%s'", checksumResource, getDescription());
      return null;
    }

    int expectedCheckSumContentLength = 0;
    String checkSumContent = null;
    try {
      switch (component) {
        case MD5:
          expectedCheckSumContentLength = 32;
          break;
        case SHA1:
          expectedCheckSumContentLength = 40;
          break;
      }
      checkSumContent = IOUtilities.getInputStreamAsString(checksumResource.getInputStream());
      if (StringUtilities.isEmpty(checkSumContent)) {
        LOGGER.warn("Dependency '%s' checksum '%s' is empty", dependency.getLabel(), component.name());
        return null;
      }
      // Checksum files often append a file name after the hash, so the content is split on the
      // whitespace characters passed here and each token is tested by length.
      String[] checksumComponents = StringUtilities.split(checkSumContent, " \n\t");
      for (String checksumComponent : checksumComponents) {
        if (checksumComponent.length() == expectedCheckSumContentLength) {
          return checksumComponent;
        }
      }
      // When no token has the exact length, content shorter than the expected length is rejected;
      // longer content is cut down to its first expected-length characters, so a single
      // 45-character token gives its first 40 characters for SHA1.
      if (checkSumContent.length() < expectedCheckSumContentLength) {
        LOGGER.warn("Dependency '%s' checksum '%s' has %d components but none of them are the right size %d", dependency.getLabel(),
          component.name(),
          checksumComponents.length,
          expectedCheckSumContentLength);
        return null;
      }
      return checkSumContent.substring(0, expectedCheckSumContentLength);
    } catch (Exception e) {
      LOGGER.error("Cannot retrive dependency '%s' checksum '%s'", e);
      return null;
    }
  }

  /**
   * Hashes the artifact's stream with the chosen algorithm and compares it case-insensitively with
   * the stored checksum, since checksum files may use either hex case. Any exception, including a
   * missing checksum, makes the result false. Only called with MD5 or SHA1.
   */
  private boolean verify(Resource dependencyResource, Dependency dependency, DependencyComponent component) {
    String dependencyChecksum = null;
    try {
      switch (component) {
        case MD5:
          dependencyChecksum = ChecksumUtilities.checksum(dependencyResource.getInputStream(), ChecksumUtilities.Type.MD5);
          break;
        case SHA1:
          dependencyChecksum = ChecksumUtilities.checksum(dependencyResource.getInputStream(), ChecksumUtilities.Type.SHA1);
          break;
      }
      String checkSumContent = getChecksum(dependency, component);
      if (checkSumContent == null) {
        return false;
      }
      boolean checkSumEqual = checkSumContent.equalsIgnoreCase(dependencyChecksum);
      if (LOGGER.isDebugEnabled()) {
        String result = "failed";
        if (checkSumEqual) {
          result = "passed";
        }
        LOGGER.debug("Dependency '%s' checksum '%s' verification %s ", dependencyResource.toURI(), component.name(), result);
      }
      return checkSumEqual;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The resource is returned even when it does not exist; this method only logs, so each caller
   * must test exists() itself.
   */
  private Resource resolveResource(Dependency dependency, DependencyComponent component) throws IOException {
    Resource resource = resolve(dependency, component);
    if (!resource.exists()) {
      if (component == DependencyComponent.DEPENDENCY) {
        LOGGER.debug("Dependency '%s' was not found in repository '%s'", resource, this);
      } else {
        LOGGER.debug("Component '%s' for dependency '%s' was not found in repository '%s'", component, resource, this);
      }
    }
    return resource;
  }

  protected Resource getMissingResource(Dependency dependency) throws IOException {
    return getMissingResource(dependency, DependencyComponent.DEPENDENCY);
  }

  /**
   * Gives a placeholder resource carrying the path the component would have, so callers get a
   * resource object instead of null.
   */
  protected Resource getMissingResource(Dependency dependency, DependencyComponent dependencyComponent) throws IOException {
    return ResourceService.getInstance().getNULLResource(getDependencyPath(dependency, dependencyComponent));
  }
}
