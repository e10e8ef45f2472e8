/*
 * Starts the example application with ExampleServer and checks what the start produced: a plug-in
 * fetched from a repository into local storage, verified against its checksum file and loaded
 * through its own class loader, with its handler, class alias and statistics registered, and a
 * stop that releases them. Several tests add plug-ins through startBesideTheExample, which writes
 * jars holding only an i18n bundle into a freshly built repository, lists them in a dependency
 * descriptor and points a copy of the example application descriptor at it. Tests that start their
 * own application stop it in finally, and those that load plug-ins on demand set and reset
 * ApplicationContext around the call.
 */
package org.torrirex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.dependency.DependencyException;
import org.torrirex.i18n.I18nService;
import org.torrirex.monitor.MonitorService;
import org.torrirex.plugin.AbstractPlugin;
import org.torrirex.plugin.Plugin;
import org.torrirex.plugin.PluginClassLoader;
import org.torrirex.plugin.PluginDescriptor;
import org.torrirex.plugin.PluginManager;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.ChecksumUtilities;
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
		// The plug-in class is defined by the dependency system's ClassLoaderImpl, and the test's
		// own loader can't find example.HelloPlugin, so the class comes only from the fetched jar.
		assertEquals("org.torrirex.dependency.impl.ClassLoaderImpl", plugin.getClass().getClassLoader().getClass().getName());
		assertThrows(ClassNotFoundException.class, () -> Class.forName("example.HelloPlugin"));
		Collection<DependencyClassLoader> loaders = application.getDependencyManager().getClassLoaders();
		// A set of the same loaders having the same size means no loader is listed twice.
		assertEquals(new HashSet<>(loaders).size(), loaders.size());

		// the tmp:// locator serves the application's temporary folder
		assertEquals(new File(application.getTemporaryFolder(), "x.txt").toURI().toURL(),
				application.getService(ResourceService.class).resolve("tmp://x.txt").toURL());

		// its handler is registered and its manifest applied
		assertNotNull(application.getService(RequestService.class).getRequestHandlerById("hello"));
		// The alias comes from the plug-in's manifest and maps to the class name as a string.
		assertEquals("example.HelloPlugin", ClassUtilities.getClassByAlias("hello"));
		// The hello group and its answered statistic exist right after start, with no request
		// sent.
		assertNotNull(application.getService(MonitorService.class).getStatisticsGroup("hello").getStatistic("answered"));
	}

	@Test
	void stopReleasesThePluginAndWritesTheMonitors() throws Exception {
		File folder = Files.createTempDirectory("server-stop").toFile();
		// This start uses a repository built in the test's folder, so storage, and the monitors
		// file written on stop, sit under that folder too.
		Application application = ExampleServer.start(ExampleServer.buildRepository(new File(folder, "repository")));
		Plugin plugin = application.getPluginManager().getPlugin("example:hello");
		RequestService requestService = application.getService(RequestService.class);

		// stop() answers true; afterwards the plug-in is no longer started, its handler is
		// unregistered and the monitors file is written.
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
		// Overwrites the jar's checksum file with a value that doesn't match its bytes.
		Files.writeString(new File(repository, "example/hello/1.0/hello-1.0.jar.sha1").toPath(),
				"0000000000000000000000000000000000000000");

		Application application = ExampleServer.start(repository);
		try {
			// The start still returns an application, but with no plug-in loaded at all.
			assertTrue(application.getPluginManager().getPlugins().isEmpty());
		} finally {
			application.stop();
		}
	}

	@Test
	void startsAPluginWithoutManifestBesideTheExampleAndLoadsAnotherOnDemand() throws Exception {
		// Both plug-ins get a depends-on naming the namespace 'none'; only "second" is required,
		// so "later" waits until it is asked for.
		Application application = startBesideTheExample("", "<depends-on namespace='none'/>", "second", "later");
		try {
			// started beside the example, its bundle merged
			assertTrue(application.getPluginManager().getPlugin("test:second").isStarted());
			// The text comes from the i18n_en.properties inside the second plug-in's jar, merged
			// into the application's texts.
			assertEquals("Hi from the second plug-in", application.getService(I18nService.class).getText("second.greeting"));
			// loaded on demand (as a plug-in would, in the application's context), it comes back
			// started; its depends-on matched nothing
			ApplicationContext.setApplication(application);
			Plugin later = application.getPluginManager().loadPlugin("test:later");
			assertTrue(later.isStarted());
			assertTrue(later.getPluginDescriptor().getDependencies().isEmpty());
		} finally {
			ApplicationContext.reset();
			application.stop();
		}
	}

	@Test
	void keepsAPluginWhoseDependencyFailsUnloadedAndRetriesIt() throws Exception {
		// The test:broken entry comes first in the descriptor, but no jar is written for it, and
		// "second" depends on it through its runtime.
		Application application = startBesideTheExample(
				"<dependency><namespace>test</namespace><name>broken</name><version>1.0</version></dependency>",
				"<depends-on namespace='test' name='broken'/>", "second");
		try {
			// The start succeeds and the example plug-in runs even though "second" depends on the
			// broken entry.
			assertTrue(application.getPluginManager().getPlugin("example:hello").isStarted());
			ApplicationContext.setApplication(application);
			assertThrows(DependencyException.class, () -> application.getPluginManager().loadPlugin("test:second"));
			// Failing a second time with the same exception shows the failed plug-in was not kept
			// as loaded, so each call tries again.
			assertThrows(DependencyException.class, () -> application.getPluginManager().loadPlugin("test:second"));
		} finally {
			ApplicationContext.reset();
			application.stop();
		}
	}

	@Test
	void startsAPluginWhoseOptionalPrerequisiteIsAbsent() throws Exception {
		// An optional requires on test:absent, which no descriptor lists, must not keep "second"
		// from starting.
		Application application = startBesideTheExample("", "<requires id='test:absent' version='1.0' optional='true'/>", "second");
		try {
			assertTrue(application.getPluginManager().getPlugin("test:second").isStarted());
		} finally {
			application.stop();
		}
	}

	/**
	 * Starts the example beside more plug-ins, their jars holding an i18n bundle only, their class
	 * SecondPlugin, each with the given runtime; only "second" is required. The given entries come
	 * first in their dependency descriptor.
	 */
	private static Application startBesideTheExample(String entries, String runtime, String... names) throws Exception {
		// Each call works in a new temporary folder with its own freshly built repository.
		File folder = Files.createTempDirectory("server-second").toFile();
		File repository = ExampleServer.buildRepository(new File(folder, "repository"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try block closes the zip, writing its end records, before toByteArray takes the
		// bytes; the same jar bytes are then written for every name.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("i18n_en.properties"));
			zip.write("second.greeting=Hi from the second plug-in".getBytes(StandardCharsets.UTF_8));
		}
		// The given entries start the descriptor text, and one plugin element per name is appended
		// after them.
		String plugins = entries;
		for (String name : names) {
			File jar = new File(repository, "test/" + name + "/1.0/" + name + "-1.0.jar");
			jar.getParentFile().mkdirs();
			Files.write(jar.toPath(), bytes.toByteArray());
			// A SHA-1 file sits beside each jar in the layout
			// namespace/name/version/name-version.jar; for "second" that is
			// test/second/1.0/second-1.0.jar and second-1.0.jar.sha1.
			Files.writeString(Path.of(jar + ".sha1"), ChecksumUtilities.checksum(jar, ChecksumUtilities.Type.SHA1));
			// The class is SecondPlugin for every name, taken from the test class path, and
			// required is true only for "second".
			plugins += "<plugin title='" + name + "'><dependency><namespace>test</namespace><name>" + name + "</name>"
					+ "<version>1.0</version></dependency><class name='" + SecondPlugin.class.getName() + "'/>"
					+ "<required>" + name.equals("second") + "</required><runtime>" + runtime + "</runtime></plugin>";
		}
		File dependencies = new File(folder, "dependencies.xml");
		Files.writeString(dependencies.toPath(), "<dependencies xmlns='http://www.torrirex.org/xsd/aurora/0.9/dependency'>"
				+ plugins + "</dependencies>");
		File descriptor = new File(folder, "application.xml");
		// Reads example/application.xml from the working directory and adds the new descriptor's
		// URI as one more dependency just before the closing dependencies tag.
		Files.writeString(descriptor.toPath(), Files.readString(Path.of("example/application.xml")).replace("</dependencies>",
				"<dependency>" + dependencies.toURI() + "</dependency></dependencies>"));
		// Starts with both the built repository and the new descriptor's URI.
		return ExampleServer.start(repository, descriptor.toURI().toString());
	}

	/**
	 * A plug-in taken from the class path, in a package without manifest.
	 */
	public static class SecondPlugin extends AbstractPlugin {
		public SecondPlugin(PluginManager pluginManager, PluginClassLoader pluginClassLoader, PluginDescriptor pluginDescriptor) {
			super(pluginManager, pluginClassLoader, pluginDescriptor);
		}
	}
}
