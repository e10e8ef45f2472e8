package org.torrirex.dependency;

import java.util.Collection;

/**
 * Lookup of registered dependencies. Only getDependency returns a single match. The namespace and
 * attribute lookups return collections because several dependencies can share those values.
 */
public interface DependencyRegistry {
    /**
     * Returns the Dependency Manager.
     *
     * @return the Dependency Manager
     */
    DependencyManager getDependencyManager();

    /**
     * Returns the bootstrap dependencies.
     *
     * @return bootstrap dependencies
     */
    Collection<Dependency> getBootstrapDependencies();

    /**
     * Returns the plugin dependencies.
     *
     * @return plugin dependencies
     */
    Collection<Dependency> getPluginDependencies();

    /**
     * Returns all register dependencies.
     *
     * @return all register dependencies
     */
    Collection<Dependency> getDependencies();

    /**
     * Returns a dependency from its ID.
     *
     * @param id dependency id
     * @return a dependency from its ID
     */
    Dependency getDependency(String id);

    /**
     * Returns a dependency list from its specified attribute.
     *
     * @param attribute attribute
     * @return a dependency list from its specified attribute
     */
    Collection<Dependency> getDependenciesByAttribute(String attribute);

    /**
     * Returns a dependency list from its namespace.
     *
     * @param namespace namespace
     * @return a dependency list from its namespace
     */
    Collection<Dependency> getDependenciesByNamespace(String namespace);

    /**
     * Returns a dependency list from its namespace and name.
     *
     * @param namespace namespace
     * @param name      name
     * @return a dependency from its namespace and name
     */
    Collection<Dependency> getDependenciesByNamespace(String namespace, String name);

    /**
     * Returns a dependency list from its specified attribute name and value.
     *
     * @param attribute attribute name
     * @param value     attribute value
     * @return a dependency list from its specified attribute name and value
     */
    Collection<Dependency> getDependenciesByAttribute(String attribute, String value);
}
