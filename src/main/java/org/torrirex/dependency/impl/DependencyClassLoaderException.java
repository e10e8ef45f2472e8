package org.torrirex.dependency.impl;

import org.torrirex.dependency.DependencyException;

/**
 * Dependency classloader exception
 */
public class DependencyClassLoaderException extends DependencyException
{
	/**
	 * Create a dependency classloader exception
	 */
	public DependencyClassLoaderException()
	{
	}

	/**
	 * Create a dependency classloader exception
	 */
	public DependencyClassLoaderException(String message)
	{
		// Every constructor passes message and cause unchanged to DependencyException.
		super(message);
	}

	/**
	 * Create a dependency classloader exception
	 */
	public DependencyClassLoaderException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Create a dependency classloader exception
	 */
	public DependencyClassLoaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
