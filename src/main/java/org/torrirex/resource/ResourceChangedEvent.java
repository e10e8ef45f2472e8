/*
 * Event carrying the changed resource and a type, with the emitting locator as its source.
 */
package org.torrirex.resource;

import java.util.EventObject;

public class ResourceChangedEvent extends EventObject {
  private Resource resource;
  private Type type;

  public enum Type {
    CHANGED, ADDED, REMOVED
  }

  /**
   * Defaults the type to CHANGED, the type the locator's monitor raises.
   */
  public ResourceChangedEvent(AbstractResourceLocator source, Resource resource) {
    this(source, resource, Type.CHANGED);
  }

  public ResourceChangedEvent(AbstractResourceLocator source, Resource resource, Type type) {
    super(source);
    this.resource = resource;
    this.type = type;
  }

  public Type getType() {
    return type;
  }

  public Resource getResource() {
    return resource;
  }
}
