/*
 * Groups one or more DependencyClassLoaderEntry objects behind a single ClassLoaderImpl. Resource
 * lookups ask the entries in the order they were added and return the first hit.
 * newPluginClassLoader decides reuse: a non-plugin dependency joins the existing loader for its
 * group id. A plugin dependency, or a group with no loader yet, gets a new loader that is
 * registered with the manager. Each added entry is linked back to this object, which the entry
 * needs for unpacking, and the logging switches are read from the application configuration at
 * construction.
 */
package org.torrirex.dependency.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.torrirex.configuration.Configuration;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.plugin.PluginClassLoader;
import org.torrirex.plugin.ResourceInterceptor;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.CollectionUtilities;

/**
 * Dependency classloader loads classes from several dependency entries
 * 
 */
class DependencyClassLoaderImpl implements DependencyClassLoader
{

	/**
	 * Logs under the PluginClassLoader category; DependencyClassLoaderEntry uses this same logger.
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger(PluginClassLoader.class);

	private AbstractDependencyManager dependendencyManager;

	private String id;
	/**
	 * Insertion order is lookup priority: earlier entries win every resource search.
	 */
	private final List<DependencyClassLoaderEntry> dependencyEntries = CollectionUtilities.newConcurrentList();

	/**
	 * Its logClassLoading, logResources and resourceInterceptor fields are read and written
	 * directly by this class and by the entries.
	 */
	protected ClassLoaderImpl classLoader;

	/**
	 * Creates a plugin classloader from dependency
	 */
	public static DependencyClassLoaderImpl newPluginClassLoader(AbstractDependencyManager dependendencyManager,
		DependencyClassLoaderEntry dependencyEntry)
	{
		// Create or reuse classloader
		ClassLoader parentClassLoader = DependencyClassLoaderImpl.class.getClassLoader();

		boolean isPluginDependency = dependencyEntry.getDependency().isPluginDependency();

		// see if classloader already exists based on groupId
		DependencyClassLoaderImpl dependencyClassLoader = dependendencyManager.findClassLoaderyGroup(dependencyEntry.getGroupId());
		// Two non-plugin dependencies with the same group attribute share one loader, while a
		// plugin dependency always gets a fresh loader even when its group already has one.
		if (dependencyClassLoader != null && !isPluginDependency)
		{
			// add dependency to existent class loader
			dependencyClassLoader.addDependencyEntry(dependencyEntry);
			return dependencyClassLoader;
		}

		// create classloader
		dependencyClassLoader = new DependencyClassLoaderImpl(parentClassLoader, dependendencyManager, dependencyEntry);
		// Registering is what lets findClassLoaderyGroup return this loader for later entries of
		// the same group.
		dependendencyManager.registerClassLoader(dependencyClassLoader);

		return dependencyClassLoader;
	}

	private DependencyClassLoaderImpl(ClassLoader parent, AbstractDependencyManager dependendencyManager,
		DependencyClassLoaderEntry dependencyEntry)
	{
		this.dependendencyManager = dependendencyManager;
		// The loader takes its id from the group id of its first entry.
		this.id = dependencyEntry.getGroupId();

		addDependencyEntry(dependencyEntry);

		// create classloader instance
		classLoader = new ClassLoaderImpl(parent, this);

		// get classloader's configuration parameters
		Configuration configuration = dependendencyManager.getApplication().getConfiguration();
		// Each switch is enabled by the mere presence of the configuration name; its value is not
		// read.
		classLoader.logClassLoading = configuration.containsName("aurora.class.loading.debug");
		classLoader.logResources = configuration.containsName("aurora.resource.loading.debug");
	}

	/**
	 * Add another dependency to this classloader
	 */
	protected void addDependencyEntry(DependencyClassLoaderEntry loaderEntry)
	{
		dependencyEntries.add(loaderEntry);
		// The back-link is required, because the entry's unpacking reaches the manager and the
		// logging flags through this loader.
		loaderEntry.setDependencyClassLoader(this);
	}

	protected AbstractDependencyManager getDependendencyManager()
	{
		return dependendencyManager;
	}

	public Collection<Dependency> getDependencies()
	{
		// Builds a new list on each call, in entry order.
		List<Dependency> dependencies = CollectionUtilities.newList();
		for (DependencyClassLoaderEntry dependencyHolder : dependencyEntries)
		{
			dependencies.add(dependencyHolder.getDependency());
		}
		return dependencies;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		// One entry gives its plain title; several give a bracketed list such as "[A, B]".
		if (dependencyEntries.size() == 1)
		{
			return dependencyEntries.get(0).getDependency().getTitle();
		}
		else
		{
			StringBuilder builder = new StringBuilder(100);
			builder.append('[');
			Iterator<DependencyClassLoaderEntry> iterator = dependencyEntries.iterator();
			while (iterator.hasNext())
			{
				DependencyClassLoaderEntry dependencyClassLoaderEntry = iterator.next();
				builder.append(dependencyClassLoaderEntry.getDependency().getTitle());
				if (iterator.hasNext())
				{
					builder.append(", ");
				}
			}
			builder.append(']');
			return builder.toString();
		}
	}

	protected ResourceInterceptor getResourceInterceptor()
	{
		return classLoader.resourceInterceptor;
	}

	public void setResourceInterceptor(ResourceInterceptor resourceInterceptor)
	{
		classLoader.resourceInterceptor = resourceInterceptor;
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException
	{
		return classLoader.loadClass(className);
	}

	/**
	 * Return resource inputstream
	 */
	public InputStream getResourceAsStream(String name) throws IOException
	{
		// Each entry asked may extract its archive on this first access, even when a later entry
		// holds the resource.
		for (DependencyClassLoaderEntry dependencyEntry : dependencyEntries)
		{
			InputStream stream = dependencyEntry.getResourceAsStream(name);
			if (stream != null)
			{
				if (classLoader.logResources)
				{
					LOGGER.debug("Resource '%s' resolved with '%s'", name, this.toString());
				}
				return stream;
			}
		}
		return null;
	}

	/**
	 * Return resource lastModified
	 */
	public long getResourceLastModified(String name) throws IOException
	{
		for (DependencyClassLoaderEntry dependencyEntry : dependencyEntries)
		{
			long lastModified = dependencyEntry.getResourceLasModified(name);
			// A time of 0 counts as missing, so the search goes on to the next entry.
			if (lastModified > 0)
			{
				if (classLoader.logResources)
				{
					LOGGER.debug("Resource lastModified '%s' resolved with '%s'", name, this.toString());
				}
				return lastModified;
			}
		}
		return 0;
	}

	/**
	 * Returns resource as URL
	 */
	public URL getResourceAsURL(String name) throws IOException
	{
		for (DependencyClassLoaderEntry dependencyEntry : dependencyEntries)
		{
			URL asURL = dependencyEntry.getResourceAsURL(name);
			if (asURL != null)
			{
				if (classLoader.logResources)
				{
					LOGGER.debug("Resource '%s' resolved with '%s'", name, this.toString());
				}
				return asURL;
			}
		}
		return null;
	}

	public Resource getResource(String name) throws IOException
	{
		// Goes through the application's resource service with a URI built by
		// DependencyResourceLocator, rather than asking the entries directly.
		String resource = DependencyResourceLocator.getResourceURI(this, name);
		return dependendencyManager.getApplication().getResourceService().resolve(resource);
	}

	/**
	 * Appends to the caller's list: one URL per entry holding the name, or only the first one when
	 * retrieveFirst is set.
	 */
	protected void createResourcesAsURL(List<URL> urls, String name, boolean retrieveFirst) throws IOException
	{
		for (DependencyClassLoaderEntry dependencyEntry : dependencyEntries)
		{
			URL asURL = dependencyEntry.getResourceAsURL(name);
			if (asURL != null)
			{
				urls.add(asURL);
				if (retrieveFirst)
				{
					break;
				}
			}
		}
	}

	/**
	 * Return proper DependencyClassLoaderEntry resolving classpath file.
	 */
	protected DependencyClassLoaderEntry getClassLoaderEntryByFile(String fileName)
	{
		// An IOException from one entry is printed and the search continues; null means no entry
		// has the file.
		for (DependencyClassLoaderEntry dependencyEntry : dependencyEntries)
		{
			try {
				if (dependencyEntry.exists(fileName)) {
					return dependencyEntry;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	@Override
	public String toString()
	{
		// Lists each entry through its own toString, followed by a trailing ", ".
		StringBuilder builder = new StringBuilder(40);
		builder.append("DependencyClassLoaderImpl{");
		for (DependencyClassLoaderEntry dependencyHolder : dependencyEntries)
		{
			builder.append(dependencyHolder).append(", ");
		}
		builder.append("}");
		return builder.toString();
	}

}
