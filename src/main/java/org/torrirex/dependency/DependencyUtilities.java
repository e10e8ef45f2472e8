package org.torrirex.dependency;

import java.util.EnumSet;

import org.torrirex.Environment;
import org.torrirex.attribute.Attributes;

/**
 * Dependency utility methods.
 */
public final class DependencyUtilities {
    /**
     * Snapshot signature.
     */
    public static final String SNAPSHOT_SIGNATURE = "SNAPSHOT";

    /**
     * Boot dependency attribute.
     */
    public static final String BOOT_DEPENDENCY_ATTR = "aurora.dependency.boot";

    /**
     * Plugin dependency attribute.
     */
    public static final String PLUGIN_DEPENDENCY_ATTR = "aurora.dependency.plugin";

    /**
     * API dependency attribute.
     */
    public static final String PLUGIN_API_ATTR = "aurora.dependency.api";

    /**
     * Loader dependency attribute.
     */
    public static final String LOADER_DEPENDENCY_ATTR = "aurora.dependency.loader";

    /**
     * Returns environment type (CLIENT, SERVER, ONLINE) from its attribute.
     *
     * @param attributePrefix attribute prefix
     * @param attributeName attribute name
     * @return environment type
     */
    private static Environment.Type getEnvironmentType(String attributePrefix, String attributeName) {
        // The part after the prefix names the environment, matched ignoring case, e.g. prefix
        // "env." and "env.Server" give SERVER. Any other suffix throws DependencyException.
        String environmentValue = attributeName.substring(attributePrefix.length());
        if (Environment.Type.ONLINE.name().equalsIgnoreCase(environmentValue)) {
            return Environment.Type.ONLINE;
        }
        if (Environment.Type.CLIENT.name().equalsIgnoreCase(environmentValue)) {
            return Environment.Type.CLIENT;
        }
        if (Environment.Type.SERVER.name().equalsIgnoreCase(environmentValue)) {
            return Environment.Type.SERVER;
        }
        throw new DependencyException("Invalid environment type : " + environmentValue + " in attribute "+attributeName);
    }

    /**
     * Returns dependency runtime environment.
     *
     * @param attributes dependency attributes
     * @param attributePrefix dependency environment attribute prefix
     * @return the environment
     */
    public static Environment getEnvironment(Attributes attributes, String attributePrefix) {
        // The caller passes the prefix without its trailing dot.
        attributePrefix = attributePrefix + ".";
        // All three types start enabled, so no matching attributes means every environment. An
        // attribute that is absent or false removes its type, and a later attribute for the same
        // type overrides an earlier one.
        EnumSet<Environment.Type> environmentTypes = EnumSet.of(Environment.Type.CLIENT, Environment.Type.ONLINE, Environment.Type.SERVER);
        for (String attrName : attributes.getNamesWithPrefix(attributePrefix)) {
            Environment.Type environmentType = getEnvironmentType(attributePrefix,attrName);
            boolean enabled = attributes.getBoolean(attrName, false);
            if (enabled) {
                environmentTypes.add(environmentType);
            }
            else {
                environmentTypes.remove(environmentType);
            }
        }
        return Environment.newEnvironment(environmentTypes);
    }
}
