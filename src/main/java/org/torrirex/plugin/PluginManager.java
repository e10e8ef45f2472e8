package org.torrirex.plugin;

import java.util.Collection;

import org.torrirex.Application;

/**
 * Plug-in manager interface.
 */
public interface PluginManager {

    /**
     * Returns the application to which this plug-in manager belongs to.
     *
     * @return the application to which this plug-in manager belongs to
     */
    Application getApplication();

	/**
	 * Returns the plug-in registry of this plug-in manager.
	 *
	 * @return the plug-in registry of this plug-in manager
	 */
	PluginRegistry getPluginRegistry();

	/**
	 * Loads a plug-in.
	 *
	 * @param pluginId plug-in unique identifier
	 * @return the plug-in instance
	 * @throws PluginException If there is no plug-in
	 * 						   descriptor with the specified plug-in
	 * 						   identifier.
	 */
	Plugin loadPlugin(String pluginId);

	/**
	 * Returns list of all loaded plug-ins.
	 *
	 * @return list of all loaded plug-ins
	 * @see #loadPlugin(String)
	 */
	Collection<Plugin> getPlugins();

	/**
	 * Returns the plug-in instance that corresponds
	 * to the specified unique identifier.
	 *
	 * @param id plug-in unique identifier
	 * @return the corresponding plug-in instance
	 * @throws PluginException The plug-in is not loaded or there is
	 * 						   no plug-in with the specified id.
	 */
	Plugin getPlugin(String id);

	/**
	 * In AbstractPluginManager, this throws ClassLoaderNotFoundException until the plug-in's
	 * dependencies have been loaded.
	 */
	PluginClassLoader getPluginClassLoader(String pluginId);
	
	/**
	 * In AbstractPluginManager, this is a read-only view in the order the class loaders were
	 * created.
	 */
	Collection<PluginClassLoader> getPluginClassLoaders();
	
}
