/*
 * Maps a dependency's namespace, name, version and type extension to a path inside a repository,
 * using one of three layouts. The factory methods choose a subclass from a layout name or a Type.
 * Each subclass builds an optional directory prefix and appends the file name from the shared
 * static getFileName.
 */
package org.torrirex.repository;

import org.torrirex.dependency.Dependency;
import org.torrirex.exception.UnhandledEnumException;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

public abstract class RepositoryLayout {
	
  public static final char FLAT_LAYOUT_SEPARATOR= '.';
  /**
   * Joins name and version in flat file names; the Maven layouts append a literal '-' instead.
   */
  public static final char FLAT_LAYOUT_VERSION_SEPARATOR= '-';
  
  private final Type type;

  protected RepositoryLayout(Type type) {
    this.type = type;
  }
  
  public enum Type {
	  MAVEN1, MAVEN2, FLAT;
  }

  public Type getType() {
    return type;
  }
  
  /**
   * Returns the path of the given dependency relative to the repository root.
   *
   * @param dependency the dependency
   * @return the path of this dependency, relative to the root of the repository.
   */
  public abstract String getPath(Dependency dependency);
  
  static class FlatRepositoryLayout extends RepositoryLayout {

    FlatRepositoryLayout(Type type) {
      super(type);
    }

    @Override
    public String getPath(Dependency dependency) {
      // The flat path is only the file name at the repository root, e.g.
      // "org.example.lib-1.0.jar".
      StringBuilder builder= new StringBuilder(100);
      builder.append(getFileName(dependency, Type.FLAT));
      return builder.toString();
    }
  }

  static class Maven2RepositoryLayout extends RepositoryLayout {

    Maven2RepositoryLayout(Type type) {
      super(type);
    }

    @Override
    public String getPath(Dependency dependency) {
      StringBuilder builder= new StringBuilder(100);
      // Example: namespace "org.example", name "lib", version "1.0", extension "jar" gives
      // "org/example/lib/1.0/lib-1.0.jar"; without a namespace it gives "lib/1.0/lib-1.0.jar".
      if (StringUtilities.isNotEmpty(dependency.getNamespace())) {
        String dependencyPath= dependency.getNamespace();
        dependencyPath= dependencyPath.replace('.', '/');
        builder.append(dependencyPath);
        builder.append('/');
      }
      builder.append(dependency.getName());
      builder.append('/');
      builder.append(dependency.getVersion().getValue());
      builder.append('/');
      builder.append(getFileName(dependency, Type.MAVEN2));
      return builder.toString();
    }
  }

  static class Maven1RepositoryLayout extends RepositoryLayout {

    Maven1RepositoryLayout(Type type) {
      super(type);
    }

    @Override
    public String getPath(Dependency dependency) {
      StringBuilder builder= new StringBuilder(100);
      // Unlike Maven2, the namespace keeps its dots, and the directory is the extension plus 's',
      // e.g. "org.example/jars/lib-1.0.jar".
      if (StringUtilities.isNotEmpty(dependency.getNamespace())) {
        builder.append(dependency.getNamespace());
        builder.append('/');
      }
      builder.append(dependency.getType().getExtension()).append('s');
      builder.append('/');
      builder.append(getFileName(dependency, Type.MAVEN1));
      return builder.toString();
    }
  }

  /**
   * Only FLAT puts the namespace into the file name; a null version or type throws
   * NullPointerException at getValue or getExtension. Example: FLAT with "org.example", "lib",
   * "1.0", "jar" gives "org.example.lib-1.0.jar"; MAVEN2 gives "lib-1.0.jar".
   */
  public static String getFileName(Dependency dependency, Type type) {
    StringBuilder builder= new StringBuilder();
    switch (type) {
      case MAVEN1:
      case MAVEN2:
        builder.append(dependency.getName());
        break;
      case FLAT:
        if (StringUtilities.isNotEmpty(dependency.getNamespace())) {
          String namespace= dependency.getNamespace();
          namespace= namespace.replace('.', FLAT_LAYOUT_SEPARATOR);
          builder.append(namespace);
          builder.append(FLAT_LAYOUT_SEPARATOR);
        }
        String name= dependency.getName();
        name= name.replace('.', FLAT_LAYOUT_SEPARATOR);
        builder.append(name);
    }
    String versionValue= dependency.getVersion().getValue();
    switch (type) {
      case MAVEN1:
      case MAVEN2:
        builder.append('-');
        break;
      case FLAT:
        builder.append(FLAT_LAYOUT_VERSION_SEPARATOR);
        break;
    }
    builder.append(versionValue);
    builder.append('.');
    builder.append(dependency.getType().getExtension());
    return builder.toString();
  }

  public static final String MAVEN1_LAYOUT= "maven1";
  public static final String MAVEN2_LAYOUT= "maven2";
  public static final String FLAT_LAYOUT= "flat";

  /**
   * Returns a repository layout instance for the given type.
   * 
   * @param type layout name, one of "maven1", "maven2" or "flat".
   * @return a repository layout instance for the given type.
   */
	public static RepositoryLayout newRepositoryLayout(String type) {
	  // Comparing against the constants makes a null name fall through to the error branch;
	  // matching is case-sensitive, so "Maven2" is rejected.
	  if (MAVEN1_LAYOUT.equals(type)) {
	      return new Maven1RepositoryLayout(Type.MAVEN1);
	  }
	  else if (MAVEN2_LAYOUT.equals(type)) {
	      return new Maven2RepositoryLayout(Type.MAVEN2);
	  }
	  else if (FLAT_LAYOUT.equals(type)) {
	      return new FlatRepositoryLayout(Type.FLAT);
	  }
	  else {
	      ArgumentUtilities.illegalArgumentException(type, "type");
	  }
	  // Returns null only if the call above returns without throwing.
	  return null;
	}	
	
	public static RepositoryLayout newRepositoryLayout(Type type) {
	  // A null type makes the switch throw NullPointerException; the exception below is reached
	  // only for a constant with no case.
	  switch (type) {
	    case MAVEN1:
	      return new Maven1RepositoryLayout(type);
	    case MAVEN2:
	      return new Maven2RepositoryLayout(type);
	    case FLAT:
	      return new FlatRepositoryLayout(type);
	  }
	  throw new UnhandledEnumException(type);
	}
}
