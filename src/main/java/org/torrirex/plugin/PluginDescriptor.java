package org.torrirex.plugin;

import java.util.Collection;

import org.torrirex.attribute.Attributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyDescription;

/**
 * Interface implemented by all plug-in descriptor implementations.
 */
public interface PluginDescriptor
    extends DependencyDescription
{

	/**
	 * Returns the plug-in unique identifier. It is the id of
	 * this descriptor and the logical name of the plug-in.
	 *
	 * @return the plug-in unique identifier
	 */
	String getId();

	/**
	 * Returns the plug-in title.
	 *
	 * @return the plug-in title
	 */
	String getTitle();

    /**
     * Returns if this plugin is part of default plugin list and is required
     * by default in aplications.
     *
     * @return true if this plugin is required by default in applications
     */
    boolean isRequired();

	/**
	 * Returns the dependency descriptor(s) capable of loading this plug-in.
	 *
	 * @return the dependency descriptor(s) capable of loading this plug-in
	 */
	Dependency getPluginDependency();

	/**
	 * Returns the plug-in dependencies list.
	 *
	 * @return the plug-in dependencies list
	 */
	Collection<Dependency> getDependencies();

	/**
	 * Returns the plug-in prerequisites list.
	 *
	 * @return the plug-in prerequisites list
	 */
	Collection<PluginPrerequisite> getPrerequisites();

    /**
     * Return the plugin class loader attached to this decriptor
     *
     * @return the plugin class loader attached to this decriptor
     */
    PluginClassLoader getPluginClassLoader();

	/**
	 * @return plugin class name
	 */
	String getPluginClassName();


	/**
	 * Plug-in manager and registry key descriptors by getId. The registry also keys them by
	 * getPluginClassName, so both values identify the plug-in.
	 */
	Attributes getAttributes();
}
