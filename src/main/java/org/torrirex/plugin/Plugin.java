package org.torrirex.plugin;

import org.torrirex.Application;
import org.torrirex.resource.Resource;

/**
 * Plug-in interface.
 */
public interface Plugin {

	/**
	 * Returns the plug-in descriptor that corresponds to this plug-in.
	 *
	 * @return the plug-in descriptor that corresponds to this
	 * 			plug-in
	 */
	PluginDescriptor getPluginDescriptor();

	/**
	 * Returns the plug-in manager.
	 *
	 * @return the plug-in manager
	 */
	PluginManager getPluginManager();

	/**
	 * The application that owns this plug-in's manager.
	 */
	Application getApplication();

	/**
	 * The class loader through which this plug-in's classes and resources are resolved.
	 */
	PluginClassLoader  getPluginClassLoader();

	/**
	 * AbstractPluginManager calls exists() on this resource and skips plug-ins whose manifest is
	 * absent.
	 */
	Resource getPluginManifestResource();

	/**
	 * Returns true if the plug-in was started.
	 *
	 * @return true if the plug-in was started
	 */
	boolean isStarted();

	/**
	 * Start the plug-in.
	 */
	void start();

	/**
	 * Stop the plug-in and release resources.
	 */
	void stop();

}
