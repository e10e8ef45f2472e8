package org.torrirex.plugin;

import java.util.Collection;

/**
 * Interface that must implements every plugin registry.
 */
public interface PluginRegistry {

	/**
	 * Get collection of all plugins descriptors
	 *
	 * @return collection of all plugins descriptors
	 */
	Collection<PluginDescriptor> getPluginsDescriptors();

	/**
	 * Get descriptor for plugin with specified id
	 *
	 * @param id plugin id
	 * @return plugin descriptor or throw {@link PluginNotFoundException} if plugin wit specified id is not found in registry
	 */
	PluginDescriptor getPluginDescriptor(String id);

	/**
	 * Get descriptor for plugin by plugin class. If plugin class is extension of {@link Plugin} then the appropriated plugin descriptor
	 * is returned. If plugin looked up by {@code MyPluginImpl extends MyPlugin} class, descriptor for {@code MyPlugin} is
	 * returned.
	 *
	 * @param pluginClass plugin interface or super class
	 * @return plugin descriptor or throw {@link PluginNotFoundException} if plugin wit specified id is not found in registry
	 */
	PluginDescriptor getPluginDescriptor(Class<? extends Plugin> pluginClass);

}
