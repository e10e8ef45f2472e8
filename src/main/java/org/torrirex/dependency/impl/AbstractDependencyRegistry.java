/*
 * Keeps the registered dependencies in concurrent maps and lists. Bootstrap and plugin
 * dependencies each go into an id-keyed map and an insertion-ordered list, and every added
 * dependency also lands in the combined id map that all lookups and queries scan. Subclasses fill
 * it through the protected add methods. Namespace version rules, registered with
 * addNamespaceVersion, rewrite a builder's version before the dependency is built. Query methods
 * throw when nothing matches instead of returning an empty collection.
 */
package org.torrirex.dependency.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyException;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.dependency.DependencyNotFoundException;
import org.torrirex.dependency.DependencyRegistry;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * Abstract dependency registry
 */
public abstract class AbstractDependencyRegistry implements DependencyRegistry
{

	/**
	 * Null until a subclass calls setDependencyManager, which rejects null; getDependencyManager
	 * returns it as is.
	 */
	private AbstractDependencyManager dependencyManager;

	private final Map<String, Dependency> bootstrapDependencies = CollectionUtilities.newConcurrentMap();
	/**
	 * Keeps insertion order for getBootstrapDependencies; adding two dependencies with the same id
	 * leaves two list entries but only the last one in the map.
	 */
	private final List<Dependency> bootstrapDependenciesList = CollectionUtilities.newConcurrentList();
	private final Map<String, Dependency> pluginDependencies = CollectionUtilities.newConcurrentMap();
	private final List<Dependency> pluginDependenciesList = CollectionUtilities.newConcurrentList();
	/**
	 * Combined index of every bootstrap, plugin and directly added dependency; a later dependency
	 * with an existing id replaces the earlier one here.
	 */
	private final Map<String, Dependency> dependencies = CollectionUtilities.newConcurrentMap();
	/**
	 * Rules are checked in insertion order by updateVersionFromGlobalVersions.
	 */
	private final List<NamespaceVersion> namespaceVersions = CollectionUtilities.newConcurrentList();

	protected void setDependencyManager(AbstractDependencyManager dependencyManager)
	{
		ArgumentUtilities.validateIfNotNull(dependencyManager, "dependencyManager");
		this.dependencyManager = dependencyManager;
	}

	/**
	 * Returns dependency manager
	 */
	public DependencyManager getDependencyManager()
	{
		return dependencyManager;
	}

	/**
	 * Return all bootstrap dependencies
	 */
	@Override
	public Collection<Dependency> getBootstrapDependencies()
	{
		// The returned view is read-only but live, so dependencies added later show through it.
		return Collections.unmodifiableCollection(bootstrapDependenciesList);
	}

	/**
	 * Return all dependencies by id
	 */
	@Override
	public Collection<Dependency> getDependencies()
	{
		// Live read-only view holding one dependency per id, since it is backed by the combined
		// map.
		return Collections.unmodifiableCollection(dependencies.values());
	}

	/**
	 * Return all plugin dependencies
	 */
	@Override
	public Collection<Dependency> getPluginDependencies()
	{
		return Collections.unmodifiableCollection(pluginDependenciesList);
	}

	/**
	 * Add bootstrap dependencies
	 */
	protected void addBootstrapDependency(Dependency dependency)
	{
		// Only boot or loader dependencies pass; any other is reported through
		// ArgumentUtilities.illegalArgumentException.
		if (!dependency.isBootDependency() && !dependency.isLoaderDependency())
		{
			ArgumentUtilities.illegalArgumentException(dependency, "dependency", "Not a bootstrap dependency");
		}
		bootstrapDependencies.put(dependency.getId(), dependency);
		bootstrapDependenciesList.add(dependency);
		// Also indexing it in the combined map is what makes getDependency and the query methods
		// find bootstrap dependencies.
		addDependency(dependency);
	}

	/**
	 * Add plugin dependency
	 */
	protected void addPluginDependency(Dependency dependency)
	{
		if (!dependency.isPluginDependency())
		{
			ArgumentUtilities.illegalArgumentException(dependency, "dependency");
		}
		pluginDependencies.put(dependency.getId(), dependency);
		pluginDependenciesList.add(dependency);
		addDependency(dependency);
	}

	/**
	 * Add dependency
	 */
	protected void addDependency(Dependency dependency)
	{
		dependencies.put(dependency.getId(), dependency);
	}

	/**
	 * Add namespace version
	 */
	protected void addNamespaceVersion(NamespaceVersion namespaceVersion)
	{
		namespaceVersions.add(namespaceVersion);
	}

	/**
	 * Update version to be loaded from dependency
	 */
	protected void updateVersionFromGlobalVersions(DependencyImpl.Builder dependencyBuilder)
	{
		// Every rule is tried and each match overwrites the version, so the last matching rule
		// wins: rules giving 1.0 then 2.0 that both match leave the builder at 2.0.
		for (NamespaceVersion namespaceVersion : namespaceVersions)
		{
			if (namespaceVersion.match(dependencyBuilder))
			{
				dependencyBuilder.version(namespaceVersion.getVersion());
			}
		}
	}

	/**
	 * Return dependency with given id
	 */
	public Dependency getDependency(String id)
	{
		// Exact id lookup; a miss throws DependencyNotFoundException rather than returning null.
		Dependency dependency = dependencies.get(id);
		if (dependency == null)
		{
			throw new DependencyNotFoundException("There is no dependency with id=" + id);
		}
		return dependency;
	}

	/**
	 * Return list of dependencies with given attribute
	 */
	@Override
	public Collection<Dependency> getDependenciesByAttribute(String name)
	{
		List<Dependency> dependenciesList = CollectionUtilities.newList();
		for (Dependency dependency : dependencies.values())
		{
			// Matches on the presence of the attribute name alone, whatever its value.
			if (dependency.getAttributes().containsName(name))
			{
				dependenciesList.add(dependency);
			}
		}
		// An empty result is an error for callers, not an empty collection.
		if (dependenciesList.size() == 0)
		{
			throw new DependencyNotFoundException("No depenencies with attribute '" + name + "' were found");
		}
		return dependenciesList;
	}

	/**
	 * Return collection of dependencies with given namespace
	 */
	@Override
	public Collection<Dependency> getDependenciesByNamespace(String namespace)
	{
		return getDependenciesByNamespace(namespace, null);
	}

	/**
	 * Return collection of dependencies with given namespace and matching given name pattern
	 */
	@Override
	public Collection<Dependency> getDependenciesByNamespace(String namespace, String namePattern)
	{
		// A null pattern means every name in the namespace is accepted.
		Pattern pattern = null;
		if (namePattern != null)
		{
			// Compiled once per call; an invalid regex throws PatternSyntaxException. matches()
			// needs the whole name to match, so "core.*" accepts "core-api" while "core" does not.
			pattern = Pattern.compile(namePattern);
		}

		List<Dependency> dependenciesList = CollectionUtilities.newList();
		for (Dependency dependency : dependencies.values())
		{
			// A null namespace argument throws NullPointerException here on the first dependency
			// scanned.
			if (namespace.equals(dependency.getNamespace()))
			{
				if (pattern != null)
				{
					if (pattern.matcher(dependency.getName()).matches())
					{
						dependenciesList.add(dependency);
					}
				}
				else
				{
					dependenciesList.add(dependency);
				}
			}
		}
		if (dependenciesList.size() == 0)
		{
			if (namePattern != null)
			{
				throw new DependencyNotFoundException(String.format("No depenencies with namespace '%s' and name '%s' were found", namespace, namePattern));
			}
			else
			{
				throw new DependencyNotFoundException(String.format("No depenencies with namespace '%s' were found", namespace));
			}
		}
		return dependenciesList;
	}

	/**
	 * Returns list of dependencies with given attribute and value
	 */
	@Override
	public Collection<Dependency> getDependenciesByAttribute(String name, String value)
	{
		List<Dependency> dependenciesList = CollectionUtilities.newList();
		for (Dependency dependency : dependencies.values())
		{
			// Compares the attribute's string value for each dependency against value using
			// StringUtilities.equals.
			if (StringUtilities.equals(value, dependency.getAttributes().getString(name)))
			{
				dependenciesList.add(dependency);
			}
		}
		if (dependenciesList.size() == 0)
		{
			// Unlike the other queries, a miss here ends in DependencyException.
			throw new DependencyException("No depenencies with attribute '" + name + "'='" + value + "' were found");
		}
		return dependenciesList;
	}
}
