/*
 * A Resource backed by a java.io.File, exposed through getSupportFile.
 */
package org.torrirex.resource;

import java.io.File;

public interface FileResource extends Resource{

  File getSupportFile();
}
