package org.torrirex.dependency;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.torrirex.Application;
import org.torrirex.repository.Repository;
import org.torrirex.resource.FileResource;

/**
 * Dependency manager interface.
 */
public interface DependencyManager {

	/**
	 * Returns the current application object.
	 *
	 * @return the current application object
	 */
	Application getApplication();

	/**
	 * Returns the dependency registry.
	 *
	 * @return the dependency registry
	 */
    DependencyRegistry getDependencyRegistry();

	/**
	 * Loads the specified dependency.
	 *
	 * @param dependency dependency to load
	 * @return true if dependency has been loaded successfully, false if it was already loaded
	 * @throws IOException
	 */
	boolean loadDependency(Dependency dependency) throws IOException;

	/**
	 * Loads the specified dependency.
	 *
	 * @param dependency dependency to load
	 * @return dependency file resource
	 * @throws IOException
	 */
	FileResource resolveDependency(Dependency dependency) throws IOException;

	/**
	 * Returns an internal class loader by its identifier or null if not found.
	 *
	 * @param id class loader id
	 * @return an internal class loader by its identifier or null if not found
	 */
	DependencyClassLoader getClassLoader(String id);

	/**
	 * Returns an internal class loader by its dependency or null if not found.
	 *
	 * @param dependency dependency
	 * @return an internal class loader by its dependency or null if not found
	 */
	DependencyClassLoader getClassLoader(Dependency dependency);

	/**
	 * Returns the internal class loader of the given class.
	 *
	 * @param clazz class
	 * @return the internal class loader of the given class
	 */
	DependencyClassLoader getClassLoader(Class<?> clazz);

	/**
	 * Add a path to the native path list.
	 *
	 * @param path the path to add
	 */
	void addNativePath(File path);

	/**
	 * Returns all notNull class loaders created.
	 *
	 * @return all notNull class loaders created
	 */
	Collection<DependencyClassLoader> getClassLoaders();

	/**
	 * Returns the default repository.
	 *
	 * @return the default repository
	 */
	Repository getRepository();

	/**
	 * Returns a resource stream.
	 *
	 * @param name resource name
	 * @return the resource input stream, null if not available
	 * @throws IOException
	 */
	InputStream getResourceAsStream(String name) throws IOException;

	/**
	 * return the class loader of the given resource.
	 *
	 * @param name resource name
	 * @return the class loader or null if resource not found
	 * @throws IOException
	 */
	DependencyClassLoader getResourceClassLoader(String name) throws IOException;

	/**
	 * Adds a remote repository.
	 *
	 * @param repository repository to add
	 */
	void addRemoteRepository(Repository repository);
}
