/*
 * Maps URIs to files under a list of folders: the URI's path is normalized and joined to each
 * folder in insertion order, and the first existing file wins. The file resources read, write,
 * delete, date and size themselves directly through java.io.File.
 */
package org.torrirex.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.URLUtilities;

public class FileResourceLocator extends AbstractResourceLocator {

  private Collection<File> folders = CollectionUtilities.newConcurrentList();

  public FileResourceLocator(File folder) {
    this("folder", folder);
  }

  /**
   * Starts with no folders, so resolution returns the NULL resource until addFolder is called.
   */
  public FileResourceLocator(String scheme) {
    super(scheme);
  }

  public FileResourceLocator(String scheme, File folder) {
    super(scheme);
    ArgumentUtilities.validateIfNotNull(folder, "folder");
    folders.add(folder);
  }

  /**
   * A read-only view over the live list, so later addFolder calls show through it.
   */
  public Collection<File> getFolder() {
    return Collections.unmodifiableCollection(folders);
  }

  public void addFolder(File folder) {
    folders.add(folder);
  }

  @Override
  protected Resource doResolve(String resourceURI) throws IOException {
    String path = getResourcePath(ResourceUtilities.getResourcePath(resourceURI));

    FileResourceImpl lastFileResource = null;
    for (File folder : folders) {
      FileResourceImpl fileResource = new FileResourceImpl(this, resourceURI,
          new File(folder, path));
      if (fileResource.exists()) {
        return fileResource;
      }
      lastFileResource = fileResource;
    }
    //Return last one
    if (lastFileResource != null) {
      return lastFileResource;
    }
    else {
      return getResourceService().getNULLResource(resourceURI);
    }
  }

  @Override
  public String toString() {
    return "FileResourceLocator{folder=" + folders + '}';
  }

  public static class FileResourceImpl extends AbstractResource implements FileResource {

    private File file;

    public FileResourceImpl(AbstractResourceLocator resourceFinder, String resource, File file) {
      super(resourceFinder, resource);
      this.file = file;
    }

    @Override
    public File getSupportFile() {
      return file;
    }

    @Override
    public boolean exists() throws IOException {
      return file.exists();
    }

    @Override
    public void delete() throws IOException {
      // File.delete reports failure by returning false, which becomes an IOException here.
      if (!file.delete()) {
        throw new IOException("File '" + file.getAbsolutePath() + " cannot be deleted.");
      }
    }

    @Override
    public InputStream getInputStream() throws IOException {
      return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
      FileUtilities.checkIfFileCanExists(this.file);
      return new FileOutputStream(this.file);
    }

    /**
     * java.io.File returns 0 for a missing file, which equals UNKNOW_LAST_MODIFIED.
     */
    @Override
    public long lastModified() throws IOException {
      return file.lastModified();
    }

    /**
     * java.io.File returns 0, not UNKNOW_SIZE, for a missing file.
     */
    @Override
    public long length() throws IOException {
      return file.length();
    }

    @Override
    public URL toURL() throws ResourceURLNotSupportedException {
      return URLUtilities.fileToURL(file);
    }

  }

}
