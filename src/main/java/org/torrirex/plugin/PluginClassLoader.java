package org.torrirex.plugin;

import org.torrirex.dependency.DependencyClassLoader;

/**
 * A dependency class loader bound to a single plug-in.
 */
public interface PluginClassLoader
		extends DependencyClassLoader {

    /**
     * Return the plugin attached to this plugin-classloader
     *
     * @return plugin attached to this plugin-classloader
     */
    Plugin getPlugin();


    PluginManager getPluginManager();

}
