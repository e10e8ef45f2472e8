/*
 * Receives each event that AbstractResourceLocator.fireResourceChanged broadcasts.
 */
package org.torrirex.resource;

import java.util.EventListener;

public interface ResourceChangedListener extends EventListener{
  void resourceChanged(ResourceChangedEvent event);
}
