package org.torrirex.dependency;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * Dependency type enumeration.
 */
public class DependencyType {
    /**
     * All four known types share the "jar" extension; only their type names differ, and findType
     * matches on those names.
     */
    public static final DependencyType LOADER = new DependencyType("loader", "jar");
    public static final DependencyType BOOT = new DependencyType("boot", "jar");
    public static final DependencyType JAR = new DependencyType("jar", "jar");
    public static final DependencyType PLUGIN = new DependencyType("plugin", "jar");

    /**
     * Dependency type value.
     */
    private String type;

    /**
     * File extension.
     */
    private String extension;

    /**
     * Constructor.
     *
     * @param type      dependency type
     * @param extension dependency file extension
     */
    private DependencyType(String type, String extension) {
        this.type = type;
        this.extension = extension;
    }

    /**
     * Returns the dependency type.
     *
     * @return the dependency type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the dependency file extension.
     *
     * @return the dependency file extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Finds corresponding dependency type.
     *
     * @param type dependency type
     * @return corresponding dependency type, or a new type using the name as extension if not a known type
     */
    public static DependencyType findType(String type) {
        ArgumentUtilities.validateIfNotNull(type, "type");
        DependencyType result;
        // Matching ignores case. Known names return the shared constants. Any other name creates a
        // new instance on each call, with extension equal to the name, e.g. "zip" gives type
        // "zip", extension "zip". equals is not overridden, so two such results are never equal.
        if (type.equalsIgnoreCase(JAR.getType())) {
            result = JAR;
        }
        else if (type.equalsIgnoreCase(PLUGIN.getType())) {
            result = PLUGIN;
        }
        else if (type.equalsIgnoreCase(BOOT.getType())) {
            result = BOOT;
        }
        else if (type.equalsIgnoreCase(LOADER.getType())) {
            result = LOADER;
        }
        else {
            result = new DependencyType(type, type);
        }
        return result;
    }

    @Override
    public String toString() {
        return "DependencyType{" +
                "type='" + type + "'" +
                ", extension='" + extension + "'" +
                "}";
    }
}
