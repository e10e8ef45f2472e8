package org.torrirex.repository;

import java.io.IOException;

import org.torrirex.dependency.Dependency;
import org.torrirex.resource.Resource;

public interface Repository {
	
	/**
	 * Chooses which file of a dependency to resolve: the artifact itself or one of its checksum
	 * files.
	 */
	public enum DependencyComponent {
		DEPENDENCY,
		MD5,
		SHA1;
	}
	
	public String getTitle();
	public void setTitle(String title);
	
	public String getDescription();
	
	public RepositoryLayout getRepositoryLayout();

	/**
	   * Returns a resolved resource according to the given dependency argument.
	   * 
	   * @param  dependency dependency argument
	   * @return a resolved resource
	   * @throws IOException if the resource could not be resolved
	   */
	public Resource resolve(Dependency dependency) throws IOException;
	
	/**
	 * Resolves one component of the dependency, for example its MD5 file instead of the artifact.
	 */
	public Resource resolve(Dependency dependency, DependencyComponent component) throws IOException;

	/**
	   * Deletes resources associated to the given dependency argument.
	   * 
	   * @param dependency dependency argument
	   * @throws IOException if resources could not be deleted
	   */
	public void delete(Dependency dependency) throws IOException;
	
	public boolean verify(Dependency dependency);

	public String getId(Dependency dependency);
	
	public String getChecksum(Dependency dependency);

}
