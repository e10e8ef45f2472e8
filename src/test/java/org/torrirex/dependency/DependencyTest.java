/*
 * Checks version equality, repository lookup and plug-in dependency loading against the started
 * example server. Each test starts the example application and takes its dependency registry,
 * resource service or dependency manager from it. Repositories are combined in a
 * CompositeRepository and resolved by dependency and component.
 */
package org.torrirex.dependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.torrirex.Application;
import org.torrirex.ExampleServer;
import org.torrirex.repository.Repository;
import org.torrirex.repository.RepositoryLayout;
import org.torrirex.repository.impl.CompositeRepository;
import org.torrirex.repository.impl.RemoteRepository;
import org.torrirex.resource.ResourceService;

class DependencyTest {

	// versions

	@Test
	void versionsEqualIgnoringCaseHashAlike() {
		Set<Version> versions = new HashSet<>();
		// A HashSet finds the lower-case parse only if Version's equals and hashCode both ignore
		// case. If the hashes differed, contains would fail even with a case-insensitive equals.
		versions.add(Version.parse("1.0-SNAPSHOT"));
		assertTrue(versions.contains(Version.parse("1.0-snapshot")));
	}

	// plug-in dependencies and repositories

	@Test
	void unreachableRepositoryDoesNotEndTheLookup() throws Exception {
		Application application = ExampleServer.start();
		ResourceService resources = application.getService(ResourceService.class);
		RepositoryLayout layout = RepositoryLayout.newRepositoryLayout("maven2");
		CompositeRepository repositories = new CompositeRepository();
		// Nothing is expected to answer on port 1 of the loopback address, so this repository
		// fails. The test passes only if the composite goes on to the file repository added next.
		repositories.addRepository(new RemoteRepository(layout, resources.resolve("http://127.0.0.1:1/")));
		repositories.addRepository(new RemoteRepository(layout, resources.resolve(
				new File(ExampleServer.getFolder(), "repository").toURI().toString())));

		Dependency hello = application.getDependencyManager().getDependencyRegistry().getDependency("example:hello");
		// exists() being true shows the lookup reached the local repository folder after the
		// failing one.
		assertTrue(repositories.resolve(hello, Repository.DependencyComponent.DEPENDENCY).exists());
	}

	@Test
	void pluginDependencyIsQueriedAndLoaded() throws Exception {
		DependencyManager manager = ExampleServer.start().getDependencyManager();
		Dependency hello = manager.getDependencyRegistry().getDependency("example:hello");
		assertTrue(manager.getDependencyRegistry().getDependenciesByNamespace("example", "hel.*").contains(hello));
		assertTrue(hello.isPluginDependency());
		// Compatible with 1.0 but not at least 1.1, which pins the registered version to 1.0.
		assertTrue(hello.getVersion().isCompatibleWith(Version.parse("1.0")));
		assertFalse(hello.getVersion().isGreaterOrEqualTo(Version.parse("1.1")));
		// The maven2 layout turns group example, artifact hello and version 1.0 into
		// group/artifact/version/artifact-version.jar.
		assertEquals("example/hello/1.0/hello-1.0.jar", RepositoryLayout.newRepositoryLayout("maven2").getPath(hello));
		// Loading by name through the class loader tied to this dependency checks that the plug-in
		// class is reachable from it.
		assertEquals("example.HelloPlugin", manager.getClassLoader(hello).loadClass("example.HelloPlugin").getName());
	}
}
