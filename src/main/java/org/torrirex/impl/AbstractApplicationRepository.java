/*
 * Resolves dependency artifacts for an application by pairing a local repository with a remote one
 * that the subclass builds. Main artifacts are served from the local copy when it verifies;
 * otherwise they are downloaded with retries, a checksum is fetched, and the local copy is
 * verified again. Other components are copied straight from remote to local. Every local write
 * goes through downloadDependencyComponent, which streams a remote resource into its local
 * counterpart.
 */
package org.torrirex.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.torrirex.ApplicationEvent;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.dependency.Dependency;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.repository.Repository;
import org.torrirex.repository.impl.AbstractRepository;
import org.torrirex.repository.impl.CompositeRepository;
import org.torrirex.repository.impl.LocalRepository;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.IOUtilities;

public abstract class AbstractApplicationRepository extends AbstractRepository
{

  public static int NET_INPUT_STREAM_BUFFER_SIZE = 4 * 1024;
  public static int FILE_INPUT_STREAM_BUFFER_SIZE = 64 * 1024;
  /**
   * These are attempt counts, not extra retries. The loop in resolveDependency pre-decrements, so
   * FILE_RETRIES gives one download attempt and NET_RETRIES gives three, with a pause after each
   * failed attempt except the last.
   */
  private static final int FILE_RETRIES = 1;
  private static final int NET_RETRIES = 3;
  static Logger LOGGER = LoggerFactory.getLogger(ApplicationRepositoryImpl.class);

  protected AbstractApplication application;
  protected LocalRepository local;
  protected CompositeRepository remote;

  /**
   * Local storage is the "repository" folder under the application's storage folder.
   * createRemoteRepository runs inside this constructor, before any subclass constructor body.
   */
  protected AbstractApplicationRepository(AbstractApplication application)
  {
    this.application = application;
    local = new LocalRepository(application, new File(application.getStorageFolder(), "repository"));
    remote = createRemoteRepository();
  }

  public Repository getLocalRepository()
  {
    return local;
  }

  public CompositeRepository getRemoteRepository()
  {
    return remote;
  }

  public Resource resolve(Dependency dependency, DependencyComponent component) throws IOException
  {

    switch(component)
    {
      case DEPENDENCY:
        return resolveDependency(dependency);
      default:
        return downloadDependencyComponent(dependency, component);
    }

  }

  public boolean verify(Dependency dependency)
  {
    return local.verify(dependency);
  }

  protected abstract CompositeRepository createRemoteRepository();

  private Resource downloadDependencyComponent(Dependency dependency, DependencyComponent dependencyComponent)
    throws IOException
  {
    return downloadDependencyComponent(null, dependency, dependencyComponent);
  }

  /**
   * When the remote copy does not exist, that non-existent remote resource is returned and nothing
   * is written locally. Otherwise the local output stream is opened first and closed in finally,
   * so it is released even if the copy throws.
   */
  private Resource downloadDependencyComponent(Resource resource, Dependency dependency, DependencyComponent dependencyComponent)
    throws IOException
  {
    if (resource == null) resource = remote.resolve(dependency, dependencyComponent);
    if (!resource.exists()) return resource;
    Resource localResource = local.resolve(dependency, dependencyComponent);
    OutputStream localOutputStream = localResource.getOutputStream();
    try
    {
      InputStream inputStream;
      // Progress reporting wraps only the main artifact and only in an online environment;
      // checksums and offline copies read the raw stream.
      if (application.getEnvironment().contains(Environment.Type.ONLINE)
        && (dependencyComponent == DependencyComponent.DEPENDENCY))
      {
        inputStream = new DependencyProgressMonitorInputStream(application, resource, dependency);
      }
      else
      {
        inputStream = resource.getInputStream();
      }

      IOUtilities.appendStream(localOutputStream, inputStream);
      return localResource;
    }
    finally
    {
      localOutputStream.close();
    }
  }

  private Resource resolveDependency(Dependency dependency) throws IOException
  {
    ApplicationEvent.DependencyInfo dependencyInfo = new ApplicationEvent.DependencyInfo(dependency);
    application.fireEvent(new ApplicationEvent(application, ApplicationEvent.Type.DEPENDENCY_RESOLVE, dependencyInfo));

    // The local shortcut is skipped in the DEPLOY stage and for snapshots, and is used only when
    // the local copy passes verify.
    if ((application.getStage() != Stage.DEPLOY) && !dependency.isSnapshot() && local.verify(dependency))
    {
      LOGGER.debug("Dependency '%s' exists in local repository ", dependency.getLabel());
      return local.resolve(dependency, DependencyComponent.DEPENDENCY);
    }

    int retries = FILE_RETRIES;
    // Optional dependencies and server environments get a single attempt; everything else gets
    // three.
    if (!dependency.isOptional() && !application.getEnvironment().contains(Environment.Type.SERVER))
    {
      retries = NET_RETRIES;
    }

    // Example with three attempts: retries goes 2, 1, 0, and waitRetry runs only after the first
    // two failures. An attempt that returns a non-existent resource without throwing ends the loop
    // at once.
    while (--retries >= 0)
    {
      try
      {
        return downloadDependency(dependency);
      }
      catch (Exception e)
      {
        LOGGER.warn("Cannot download depenency '%s'", dependency.getLabel());
        if (retries != 0)
        {
          LOGGER.debug("Error downloading dependency '%s', wait and try again", dependency.getLabel());
          waitRetry();
        }
      }
    }
    return getMissingResource(dependency);
  }

  /**
   * A snapshot keeps its local copy only when needUpdate finds the remote unchanged and that copy
   * still verifies; otherwise the local entry is deleted and fetched again. An MD5 checksum is
   * fetched after the artifact, and SHA1 only when the remote has no MD5.
   */
  private Resource downloadDependency(Dependency dependency) throws IOException
  {
    if (dependency.isSnapshot())
    {
      if (!needUpdate(dependency))
      {
        Resource localDependency = verifyAndResolve(dependency);
        if (localDependency.exists())
        {
          return localDependency;
        }
      }
      local.delete(dependency);
    }

    Resource dependencyResource = downloadDependencyComponent(dependency, DependencyComponent.DEPENDENCY);
    if (!dependencyResource.exists())
    {
      return dependencyResource;
    }

    Resource dependencyResourceCheckSum = downloadDependencyComponent(dependency, DependencyComponent.MD5);
    if (!dependencyResourceCheckSum.exists())
    {
      downloadDependencyComponent(dependency, DependencyComponent.SHA1);
    }

    return verifyAndResolve(dependency);
  }

  private boolean needUpdate(Dependency dependency) throws IOException
  {
    Resource remoteResource = remote.resolve(dependency, DependencyComponent.DEPENDENCY);
    if (!remoteResource.exists())
      return true;

    Resource localDependency = local.resolve(dependency, DependencyComponent.DEPENDENCY);

    // Unchanged means the remote is not newer and has the same length. Example: remote time 1000
    // against local 1200, both 2048 bytes, keeps the cache; a remote length of 2050 triggers a
    // download.
    if (remoteResource.lastModified() <= localDependency.lastModified()
      && remoteResource.length() == localDependency.length())
    {
      LOGGER.debug("Dependency not changed, use cached version '%s'", dependency.getLabel());
      return false;
    }

    LOGGER.debug("New version for '%s'", dependency.getLabel());
    return true;
  }

  private Resource verifyAndResolve(Dependency dependency) throws IOException
  {
    if (!local.verify(dependency))
    {
      return getMissingResource(dependency);
    }
    return local.resolve(dependency);
  }

  @Override
  public String getId(Dependency dependency)
  {
    return local.getId(dependency);
  }

  private void waitRetry()
  {
    try
    {
      // This is a fixed half-second pause. An interrupt ends it early, and the interrupt flag is
      // restored for the caller.
      Thread.sleep(500);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }
}
