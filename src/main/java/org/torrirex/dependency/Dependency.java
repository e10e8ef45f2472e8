package org.torrirex.dependency;

import java.util.Set;

import org.torrirex.Environment;
import org.torrirex.attribute.Attributes;

/**
 * Dependency interface.
 */
public interface Dependency {
    /**
     * Return the dependency id.
     *
     * @return the id
     */
    String getId();

    /**
     * Return the dependency title.
     *
     * @return the title
     */
    String getTitle();

    /**
     * Return the dependency textual representation.
     *
     * @return the dependency textual representation
     */
    String getLabel();

    /**
     * Return the dependency namespace.
     *
     * @return the dependency namespace
     */
    String getNamespace();

    /**
     * Return the dependency name.
     *
     * @return the dependency name
     */
    String getName();

    /**
     * Return the dependency type.
     *
     * @return the dependency type
     */
    DependencyType getType();

    /**
     * Return the dependency version.
     *
     * @return the dependency version
     */
    Version getVersion();

    /**
     * Return the dependency build number.
     *
     * @return the build number
     */
    String getBuildNumber();

    /**
     * Return the dependency attributes.
     *
     * @return the dependency attributes
     */
    Attributes getAttributes();

    /**
     * Is this dependency lazy loaded ?
     *
     * @return true if this dependency is lazy loaded
     */
    boolean isLazy();

    /**
     * Is this dependency optional ?
     *
     * @return true if this dependency is optional
     */
    boolean isOptional();

    /**
     * Is this dependency compatible with the environment.
     *
     * @param environment environment
     * @return true if this dependency is compatible with the environment
     */
    boolean isCompatibleWith(Environment environment);

    /**
     * Returns the offending class or NULL.
     *
     * @return the offending class or NULL
     */
    Set<String> getOffendingClasses();

    /**
     * Returns the dependency description.
     *
     * @return the dependency description
     */
    DependencyDescription getDescription();

    /**
     * Is this dependency is a snapshot dependency ?
     *
     * @return true if this dependency is a snapshot dependency
     */
    boolean isSnapshot();

    /**
     * Indicates if this dependency is a boot dependency.
     *
     * @return true if this dependency is a boot dependency
     */
    boolean isBootDependency();

    /**
     * Indicates if this dependency is a plugin dependency.
     *
     * @return true if this dependency is a plugin dependency
     */
    boolean isPluginDependency();

    /**
     * Indicates if this dependency is an API dependency.
     *
     * @return true if this dependency is an API dependency
     */
    boolean isAPIDependency();

    /**
     * Indicates if this dependency is a loader dependency.
     *
     * @return true if this dependency is a loader dependency
     */
    boolean isLoaderDependency();
}
