/*
 * Binds one plug-in descriptor to the DependencyClassLoader of its plug-in dependency: class,
 * resource and dependency queries are forwarded to that loader, while id and name come from the
 * descriptor. The plug-in object is obtained from the manager on the first getPlugin call and
 * cached in a field.
 */
package org.torrirex.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.resource.Resource;

final class PluginClassLoaderImpl implements PluginClassLoader {

	private AbstractPluginManager pluginManager;
	private PluginDescriptor pluginDescriptor;
	private DependencyClassLoader dependencyClassLoader;
	private Plugin plugin;
	
	PluginClassLoaderImpl(AbstractPluginManager pluginManager, PluginDescriptor pluginDescriptor,
			DependencyClassLoader dependencyClassLoader) { 
		this.pluginManager = pluginManager;
		this.pluginDescriptor = pluginDescriptor;
		this.dependencyClassLoader = dependencyClassLoader;
	}

	@Override
	public PluginManager getPluginManager() { return pluginManager; }
	
    @Override
    public Plugin getPlugin() {
        // Once an instance exists, activatePlugin returns the one already held in the manager's
        // plugins map, so racing first calls end with the same object; if activation throws, the
        // field stays null and the next call tries again, which is refused if the plug-in was
        // marked bad.
        if (plugin == null) {
            plugin = pluginManager.activatePlugin(pluginDescriptor);
        }

        return plugin;
    }
	
	@Override
	public String getId() {
		return pluginDescriptor.getId();
	}

	@Override
	public String getName() {
		return pluginDescriptor.getTitle();
	}

	@Override
	public Collection<Dependency> getDependencies() {
		return dependencyClassLoader.getDependencies();
	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return dependencyClassLoader.loadClass(className);
	}

	@Override
	public URL getResourceAsURL(String name) throws IOException {
		return dependencyClassLoader.getResourceAsURL(name);
	}

	@Override
	public Resource getResource(String name) throws IOException {
		return dependencyClassLoader.getResource(name);
	}

	@Override
	public long getResourceLastModified(String name) throws IOException {
		return dependencyClassLoader.getResourceLastModified(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) throws IOException {
		return dependencyClassLoader.getResourceAsStream(name);
	}

	@Override
	public ClassLoader getClassLoader() {
		// Returns the underlying loader, which loadPluginInstance passes to ClassUtilities before
		// instantiating the plug-in.
		return dependencyClassLoader.getClassLoader();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PluginClassLoaderImpl");
		sb.append("{pluginDescriptor=").append(pluginDescriptor);
		sb.append(", dependencyClassLoader=").append(dependencyClassLoader);
		sb.append('}');
		return sb.toString();
	}
	
}
