/*
 * Defines the operations every resource offers: naming parts derived from its URI, existence
 * checks and I/O, modification time and size, URL and URI forms, and registration for change
 * monitoring through its locator.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.torrirex.parameter.Parameters;

/**
 * Represents a generic resource, like a file
 */
public interface Resource {
  ResourceLocator getResourceLocator();

  String getFile();

  String getPath();

  String getName();

  String getQuery();

  Parameters getQueryParameters();

  boolean exists() throws IOException;

  void delete() throws IOException;

  void deleteIfExists() throws IOException;

  void refresh() throws IOException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  /**
   * Implementations here use 0 (UNKNOW_LAST_MODIFIED) for an unknown time.
   */
  long lastModified() throws IOException;

  long length() throws IOException;

  URL toURL() throws IOException;

  URI toURI() throws URISyntaxException;

  String getURI();

  void watch();

  void unWatch();
}
