/*
 * Resolves resource URIs for one scheme and monitors watched resources for changes. resolve asks
 * the registered resource service for an interceptor of the scheme and falls back to the
 * subclass's doResolve when the interceptor gives nothing usable. The interceptor then validates
 * the result, so setResourceService must be called before any resolution. Watching a resource adds
 * it to a shared set and lazily schedules one ResourceMonitorWorker, which polls lastModified and
 * broadcasts CHANGED events to listeners; removing the last watched resource cancels it.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.worker.AbstractScheduledWorker;
import org.torrirex.worker.PrioritizableWorker;
import org.torrirex.worker.Priority;
import org.torrirex.worker.WorkerService;

public abstract class AbstractResourceLocator implements ResourceLocator {
  static Logger LOGGER = LoggerFactory.getLogger(AbstractResourceLocator.class);

  // Resource Management Default Pooling Period (10s)
  public static final int DEFAULT_PERIOD = 10000;
  /**
   * Sentinels: 0 for an unknown modification time, which is also what java.io.File.lastModified
   * returns for a missing file, and -1 for an unknown size.
   */
  public static final long UNKNOW_LAST_MODIFIED = 0;
  public static final long UNKNOW_SIZE = -1;

  private String scheme;

  // Resource Management Pooling Period
  private int period = DEFAULT_PERIOD;
  private ResourceServiceImpl resourceService;
  private List<ResourceChangedListener> resourceChangedListeners = new CopyOnWriteArrayList<>();
  private ResourceMonitorWorker monitorWorker;


  /**
   * Copy-on-write, so the monitor iterates a snapshot while resources are watched or unwatched
   * from other threads.
   */
  protected Set<Resource> resources = new CopyOnWriteArraySet<>();

  /**
   * initialize runs inside this constructor, before any subclass field initializer or constructor
   * body, so an override cannot rely on subclass fields being set.
   */
  protected AbstractResourceLocator(String scheme) {
    ArgumentUtilities.validateIfNotNull(scheme, "scheme");
    this.scheme = scheme;
    initialize();
  }

  public ResourceServiceImpl getResourceService() {
    if (resourceService == null) {
      throw new IllegalStateException("Resource Locator " + this + " is not registered");
    }
    return resourceService;
  }

  public void setResourceService(ResourceServiceImpl resourceService) {
    this.resourceService = resourceService;
  }

  public String getScheme() {
    return scheme;
  }

  public String getDescription() {
    return getClass().getName();
  }

  public int getPeriod() {
    return period;
  }

  /**
   * A running monitor keeps the value it was given at construction; the new period applies when
   * start creates the next worker.
   */
  public void setPeriod(int period) {
    this.period = period;
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Change resolver pooling period, class=" + getClass() + ", period=" + period);
    }
  }

  protected void initialize() {
  }

  public String getResourcePath(String resourcePath) {
    return resourcePath;
  }

  protected abstract Resource doResolve(String resourceURI) throws IOException;

  public Resource resolve(Resource baseResource, String path) throws IOException {
    return resolve(ResourceUtilities.getResourceURI(baseResource, path));
  }

  public Resource resolveByPath(String resourcePath) throws IOException {
    return resolve(ResourceUtilities.getResourceURI(getScheme(), resourcePath));
  }

  /**
   * Final, so every entry point, including resolveByPath and relative resolve, goes through the
   * interceptor. Example: if the interceptor returns null or a resource whose exists() is false,
   * doResolve is used, and either way validate may replace the result.
   */
  public final Resource resolve(String resourceURI) throws IOException {
    ResourceLocatorInterceptor interceptor = getResourceService()
        .getResourceLocatorInterceptor(getScheme());

    Resource resource = null;
    if (interceptor != null) {
      resource = interceptor.intercept(this, resourceURI);
    }

    if ((resource == null) || !resource.exists()) {
      resource = doResolve(resourceURI);
    }

    if (interceptor != null) {
      return interceptor.validate(resource);
    }
    else {
      return resource;
    }
  }

  /**
   * Synchronized with removeWatchedResource, so the add-then-start and remove-then-stop pairs
   * cannot interleave; start does nothing if a worker already runs.
   */
  protected synchronized void addWatchedResource(Resource resource) {
    resources.add(resource);
    start();
  }

  protected synchronized void removeWatchedResource(Resource resource) {
    resources.remove(resource);
    if (resources.size() == 0) {
      stop();
    }
  }

  protected void refresh() throws IOException {

  }

  protected Collection<Resource> getWatchResources() {
    return resources;
  }

  public void addResourceChangeListener(ResourceChangedListener listener) {
    resourceChangedListeners.add(listener);
  }

  /**
   * Remove a resource changed listener
   *
   * @param listener listener to remove
   */
  public void removeResourceChangeListener(ResourceChangedListener listener) {
    resourceChangedListeners.remove(listener);
  }

  /**
   * Broadcast a resource changed event
   */
  protected void fireResourceChanged(ResourceChangedEvent event) {
    // Listeners added or removed during the loop do not affect this broadcast; an exception thrown
    // by a listener propagates and the remaining listeners are not called.
    for (ResourceChangedListener resourceChangedListener : resourceChangedListeners) {
      resourceChangedListener.resourceChanged(event);
    }
  }

  protected void fireResourceChanged(Resource resource, ResourceChangedEvent.Type type) {
    ResourceChangedEvent event = new ResourceChangedEvent(this, resource, type);
    fireResourceChanged(event);
  }

  protected synchronized void stop() {
    if (monitorWorker != null) {
      monitorWorker.cancel();
      monitorWorker = null;
    }
  }

  /**
   * At most one worker exists at a time; stop sets the field back to null, so the next start
   * schedules a fresh one.
   */
  protected synchronized void start() {
    if (monitorWorker == null) {
      monitorWorker = new ResourceMonitorWorker(this);
      WorkerService.getInstance().execute(monitorWorker);
    }
  }

  public boolean canBeCached() {
    return false;
  }

  protected class ResourceMonitorWorker extends AbstractScheduledWorker
      implements PrioritizableWorker {
    private AbstractResourceLocator resolver;
    private Map<Resource, Long> lastModifiedMap = new HashMap<>();

    public ResourceMonitorWorker(AbstractResourceLocator resolver) {
      // Passes the outer locator's current period twice, with milliseconds as the unit.
      super(period, period, TimeUnit.MILLISECONDS);
      this.resolver = resolver;
    }

    public String getName() {
      return ClassUtilities.shortClassName(resolver.getClass()) + "-Checker";
    }

    @Override
    protected void cancel() {
      super.cancel();
    }

    @Override
    public Priority getPriority() {
      return Priority.LOW;
    }

    @Override
    public Object execute() throws Exception {
      // Each pass refreshes every watched resource and reads its lastModified. Example: readings
      // of 1000, 1000 and 2000 give no event on the first pass (the value is only recorded), none
      // on the second, and one CHANGED event on the third.
      Collection<Resource> resources = resolver.getWatchResources();
      for (Resource resource : resources) {
        // Verify last modified
        long currentModified;
        try {
          resource.refresh();
          currentModified = resource.lastModified();
        }
        catch (IOException e) {
          // A failing resource keeps its previously recorded stamp, so it is compared again on the
          // next pass.
          LOGGER.warn("Cannot retrieve lastModified for : " + resource.getURI());
          continue;
        }
        Long lastModified = lastModifiedMap.get(resource);
        lastModifiedMap.put(resource, currentModified);

        if (lastModified != null) { // Don't raise event the first time
          if (currentModified != lastModified) {
            resolver.fireResourceChanged(resource, ResourceChangedEvent.Type.CHANGED);
          }
        }
      }
      return null;
    }
  }
}
