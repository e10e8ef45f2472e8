package org.torrirex.dependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.repository.RepositoryLayout;

class DependencyTest {

	// versions

	@Test
	void versionsEqualIgnoringCaseHashAlike() {
		Set<Version> versions = new HashSet<>();
		versions.add(Version.parse("1.0-SNAPSHOT"));
		assertTrue(versions.contains(Version.parse("1.0-snapshot")));
	}

	// plug-in dependencies

	@Test
	void pluginDependencyIsQueriedAndLoaded() throws Exception {
		DependencyManager manager = ExampleServer.start().getDependencyManager();
		Dependency hello = manager.getDependencyRegistry().getDependency("example:hello");
		assertTrue(manager.getDependencyRegistry().getDependenciesByNamespace("example", "hel.*").contains(hello));
		assertTrue(hello.isPluginDependency());
		assertTrue(hello.getVersion().isCompatibleWith(Version.parse("1.0")));
		assertFalse(hello.getVersion().isGreaterOrEqualTo(Version.parse("1.1")));
		assertEquals("example/hello/1.0/hello-1.0.jar", RepositoryLayout.newRepositoryLayout("maven2").getPath(hello));
		assertEquals("example.HelloPlugin", manager.getClassLoader(hello).loadClass("example.HelloPlugin").getName());
	}
}
