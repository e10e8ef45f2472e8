/*
 * A ResourceException subtype, so callers can catch it as ResourceException or IOException.
 */
package org.torrirex.resource;

public class ResourceFileNotSupportedException extends ResourceException {

  public ResourceFileNotSupportedException() {
    super();
  }

  public ResourceFileNotSupportedException(String message) {
    super(message);
  }

}
