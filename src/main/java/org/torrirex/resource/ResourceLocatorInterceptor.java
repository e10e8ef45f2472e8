package org.torrirex.resource;

import java.io.IOException;

/**
 * A null or non-existing intercept result lets the locator's own resolution run. validate receives
 * every result, including ones that do not exist.
 */
public interface ResourceLocatorInterceptor {
  public String getScheme();

  /**
   * Intercept a resolution or return null if omitted
   */
  Resource intercept(ResourceLocator resourceLocator , String resource) throws IOException;

  /**
   * Last chance to validate or redirect a resource after it has been resolved
   */
  Resource validate(Resource resource) throws IOException;
}
