/*
 * An IOException subtype, so existing IOException handlers also catch it.
 */
package org.torrirex.resource;

import java.io.IOException;

public class ResourceException extends IOException {

  public ResourceException() {
  }

  public ResourceException(String message) {
    super(message);
  }

}
