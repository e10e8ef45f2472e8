package org.torrirex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.torrirex.Application;
import org.torrirex.ExampleServer;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.monitor.MonitorService;
import org.torrirex.plugin.Plugin;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * The server program starts the example application and its plug-in from the repository.
 */
class ServerStartTest {

	@Test
	void startsThePluginFetchedFromTheRepository() throws Exception {
		Application application = ExampleServer.start();
		assertTrue(application.getEnvironment().contains(Environment.Type.SERVER));
		assertEquals(Stage.PRODUCTION, application.getStage());

		// fetched into the local cache, checksum beside it, and loaded from the unpacked jar
		assertTrue(new File(application.getStorageFolder(), "repository/example.hello-1.0.jar").exists());
		Plugin plugin = application.getPluginManager().getPlugin("example:hello");
		assertTrue(plugin.isStarted());
		assertEquals("org.torrirex.dependency.impl.ClassLoaderImpl", plugin.getClass().getClassLoader().getClass().getName());
		assertThrows(ClassNotFoundException.class, () -> Class.forName("example.HelloPlugin"));
		Collection<DependencyClassLoader> loaders = application.getDependencyManager().getClassLoaders();
		assertEquals(new HashSet<>(loaders).size(), loaders.size());

		// the tmp:// locator serves the application's temporary folder
		assertEquals(new File(application.getTemporaryFolder(), "x.txt").toURI().toURL(),
				application.getService(ResourceService.class).resolve("tmp://x.txt").toURL());

		// its handler is registered and its manifest applied
		assertNotNull(application.getService(RequestService.class).getRequestHandlerById("hello"));
		assertEquals("example.HelloPlugin", ClassUtilities.getClassByAlias("hello"));
		assertNotNull(application.getService(MonitorService.class).getStatisticsGroup("hello").getStatistic("answered"));
	}

	@Test
	void stopReleasesThePluginAndWritesTheMonitors() throws Exception {
		File folder = Files.createTempDirectory("server-stop").toFile();
		Application application = ExampleServer.start(ExampleServer.buildRepository(new File(folder, "repository")));
		Plugin plugin = application.getPluginManager().getPlugin("example:hello");
		RequestService requestService = application.getService(RequestService.class);

		assertTrue(application.stop());

		assertTrue(application.isStopped());
		assertFalse(plugin.isStarted());
		assertThrows(RequestHandlerNotFoundException.class, () -> requestService.getRequestHandlerById("hello"));
		assertTrue(new File(folder, "storage/monitors/monitors").exists());
	}

	@Test
	void refusesAJarWhoseChecksumDoesNotMatch() throws Exception {
		File folder = Files.createTempDirectory("server-checksum").toFile();
		File repository = ExampleServer.buildRepository(new File(folder, "repository"));
		Files.writeString(new File(repository, "example/hello/1.0/hello-1.0.jar.sha1").toPath(),
				"0000000000000000000000000000000000000000");

		Application application = ExampleServer.start(repository);
		try {
			assertTrue(application.getPluginManager().getPlugins().isEmpty());
		} finally {
			application.stop();
		}
	}
}
