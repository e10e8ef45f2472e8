/*
 * Chains other locators under one scheme and returns the first resource any of them reports as
 * existing, or the service's NULL resource when none does.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

public class CompositeResourceLocator extends AbstractResourceLocator {
  private static Logger LOGGER = LoggerFactory.getLogger(CompositeResourceLocator.class);

  private List<ResourceLocator> locators = new CopyOnWriteArrayList<>();

  public CompositeResourceLocator(String scheme) {
    super(scheme);
  }

  /**
   * Inserts at the front, so the most recently added locator is tried first. Example: adding A and
   * then B gives the order B, A.
   */
  public void addLocator(ResourceLocator locator) {
    locators.add(0, locator);
  }

  public void removeLocator(ResourceLocator locator) {
    locators.remove(locator);

  }

  @Override
  protected Resource doResolve(String resourceURI) throws IOException {
    for (ResourceLocator locator : locators) {
      // Each child goes through its own resolve, including any interceptor registered for its
      // scheme.
      Resource res = locator.resolve(resourceURI);
      if (res.exists()) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Resource '%s located with '%s'", resourceURI, locator);
        }
        return res;
      }
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Resource '%s' not found within '%s'", resourceURI, getDescription());
    }
    return getResourceService().getNULLResource(resourceURI);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CompositeResourceLocator");
    sb.append("{scheme=").append(getScheme());
    sb.append(", locators=").append(locators);
    sb.append('}');
    return sb.toString();
  }

}
