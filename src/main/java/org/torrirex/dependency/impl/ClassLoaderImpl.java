package org.torrirex.dependency.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.torrirex.logging.Logger;
import org.torrirex.plugin.ResourceInterceptor;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Java class loader behind a dependency class loader. Classes and resources come from the unpacked
 * folders of the owner's entries, after the parent. A class of a package that another dependency
 * class loader holds is taken from that loader, so a plug-in links to the jars it depends on.
 */
class ClassLoaderImpl extends ClassLoader
{

	/**
	 * Shares the dependency class loader logger.
	 */
	private static final Logger LOGGER = DependencyClassLoaderImpl.LOGGER;

	static
	{
		// Loaders ask each other for classes, so locks are taken per class name, not per loader.
		registerAsParallelCapable();
	}

	private final DependencyClassLoaderImpl owner;

	boolean logClassLoading;
	boolean logResources;
	ResourceInterceptor resourceInterceptor;

	ClassLoaderImpl(ClassLoader parent, DependencyClassLoaderImpl owner)
	{
		super(parent);
		this.owner = owner;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		Class<?> clazz = findLocalClass(name);
		if (clazz == null)
		{
			clazz = findPackageClass(name);
		}
		if (clazz == null)
		{
			throw new ClassNotFoundException(name);
		}
		return clazz;
	}

	/**
	 * Finds or defines a class from the owner's entries only; returns null when none holds its
	 * file. It never asks other loaders, so loaders cannot call each other in a loop.
	 */
	Class<?> findLocalClass(String name) throws ClassNotFoundException
	{
		String fileName = name.replace('.', '/').concat(ClassUtilities.CLASS_EXTENSION);
		// The lock is taken only once the file is known to be here, so two loaders asking each
		// other for a class that neither holds cannot deadlock.
		DependencyClassLoaderEntry entry = owner.getClassLoaderEntryByFile(fileName);
		if (entry == null)
		{
			return null;
		}
		synchronized (getClassLoadingLock(name))
		{
			Class<?> clazz = findLoadedClass(name);
			if (clazz == null)
			{
				clazz = defineClass(name, fileName, entry);
			}
			return clazz;
		}
	}

	private Class<?> defineClass(String name, String fileName, DependencyClassLoaderEntry entry) throws ClassNotFoundException
	{
		byte[] bytes;
		try
		{
			InputStream stream = entry.getResourceAsStream(fileName);
			ResourceInterceptor interceptor = resourceInterceptor;
			if (interceptor != null)
			{
				stream = interceptor.transformStream(fileName, stream);
			}
			bytes = IOUtilities.getInputStreamBytes(stream);
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(name, e);
		}

		String _package = ClassUtilities.getPackage(name);
		if (_package != null && getDefinedPackage(_package) == null)
		{
			definePackage(_package, entry.getManifest());
		}

		if (logClassLoading)
		{
			LOGGER.debug("Class '%s' loaded by '%s'", name, owner.getName());
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	/**
	 * Takes the specification and implementation values from the entry's manifest, when it was
	 * read.
	 */
	private void definePackage(String _package, Manifest manifest)
	{
		Attributes attributes = manifest != null ? manifest.getMainAttributes() : new Attributes();
		try
		{
			definePackage(_package,
				attributes.getValue(Attributes.Name.SPECIFICATION_TITLE),
				attributes.getValue(Attributes.Name.SPECIFICATION_VERSION),
				attributes.getValue(Attributes.Name.SPECIFICATION_VENDOR),
				attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE),
				attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
				attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR),
				null);
		}
		catch (IllegalArgumentException e)
		{
			// defined meanwhile by a class of the same package loaded on another thread
		}
	}

	/**
	 * Asks the other dependency class loaders that hold the class package, in the order they
	 * registered it.
	 */
	private Class<?> findPackageClass(String name) throws ClassNotFoundException
	{
		String _package = ClassUtilities.getPackage(name);
		if (_package == null)
		{
			return null;
		}
		// A package maps to one loader or to a list of loaders.
		Object ref = owner.getDependendencyManager().getPackages().get(_package);
		if (ref == null)
		{
			return null;
		}
		Collection<?> dependencyClassLoaders = ref instanceof Collection ? (Collection<?>) ref : Collections.singleton(ref);
		for (Object dependencyClassLoader : dependencyClassLoaders)
		{
			if (dependencyClassLoader == owner)
			{
				continue;
			}
			Class<?> clazz = ((DependencyClassLoaderImpl) dependencyClassLoader).classLoader.findLocalClass(name);
			if (clazz != null)
			{
				if (logClassLoading)
				{
					LOGGER.debug("Class '%s' for '%s' resolved with '%s'", name, owner.getName(),
						((DependencyClassLoaderImpl) dependencyClassLoader).getName());
				}
				return clazz;
			}
		}
		return null;
	}

	@Override
	protected URL findResource(String name)
	{
		try
		{
			List<URL> urls = createResourcesAsURL(name, true);
			return urls.isEmpty() ? null : urls.get(0);
		}
		catch (IOException e)
		{
			LOGGER.error("Resource '%s' cannot be read in '%s'", name, owner.getName(), e);
			return null;
		}
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException
	{
		return Collections.enumeration(createResourcesAsURL(name, false));
	}

	private List<URL> createResourcesAsURL(String name, boolean retrieveFirst) throws IOException
	{
		ResourceInterceptor interceptor = resourceInterceptor;
		if (interceptor != null)
		{
			name = interceptor.transformName(name);
		}
		List<URL> urls = CollectionUtilities.newList();
		owner.createResourcesAsURL(urls, name, retrieveFirst);
		if (logResources && !urls.isEmpty())
		{
			LOGGER.debug("Resource '%s' resolved with '%s'", name, owner.getName());
		}
		return urls;
	}

	/**
	 * The resource interceptor may substitute the stream of any resource found.
	 */
	@Override
	public InputStream getResourceAsStream(String name)
	{
		InputStream stream = super.getResourceAsStream(name);
		ResourceInterceptor interceptor = resourceInterceptor;
		if (stream != null && interceptor != null)
		{
			stream = interceptor.transformStream(name, stream);
		}
		return stream;
	}

	/**
	 * Native libraries come from the native paths of the dependency manager.
	 */
	@Override
	protected String findLibrary(String libname)
	{
		File library = owner.getDependendencyManager().findNativeLibrary(libname);
		if (library == null)
		{
			return null;
		}
		if (logClassLoading)
		{
			LOGGER.debug("Native library '%s' resolved to '%s'", libname, library.getAbsolutePath());
		}
		return library.getAbsolutePath();
	}
}
