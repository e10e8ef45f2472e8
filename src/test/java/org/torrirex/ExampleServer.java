package org.torrirex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.torrirex.server.Server;

/**
 * Starts the server program once per test JVM with the README's example application, its plug-in
 * built by example/build-plugin.sh into a temporary maven2 repository.
 */
public final class ExampleServer extends Server {
	private static final String DESCRIPTOR = "work://example/application.xml";
	private static Application started;
	private static File folder;

	private ExampleServer(String[] args) {
		super(args);
	}

	/**
	 * @return the started application, shared by all tests (the JVM shutdown hook stops it)
	 */
	public static synchronized Application start() throws Exception {
		if (started == null) {
			folder = Files.createTempDirectory("example-server").toFile();
			File repository = buildRepository(new File(folder, "repository"));
			started = launch(repository, DESCRIPTOR);
		}
		return started;
	}

	/**
	 * @return the folder of the started application's storage, repository and temporary files
	 */
	public static synchronized File getFolder() throws Exception {
		start();
		return folder;
	}

	/**
	 * Builds the example plug-in's jar and its .sha1 into the given repository folder.
	 */
	public static File buildRepository(File repository) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder("bash", "example/build-plugin.sh", repository.getPath());
		builder.environment().put("FRAMEWORK_CLASSES",
				new File(Server.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath());
		Process process = builder.inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("example/build-plugin.sh failed");
		}
		return repository;
	}

	/**
	 * Starts another server with the example application over the given repository, after the
	 * shared one (class aliases are global: the first application to load the manifest owns them).
	 */
	public static Application start(File repository) throws Exception {
		return start(repository, DESCRIPTOR);
	}

	/**
	 * Starts another server over the given repository, as above, with the given application
	 * descriptor.
	 */
	public static Application start(File repository, String descriptor) throws Exception {
		start();
		return launch(repository, descriptor);
	}

	/**
	 * Starts a server with the application descriptor over the given repository and waits until
	 * its plug-ins are loaded (STARTED) or their load failed.
	 */
	private static Application launch(File repository, String descriptor) throws Exception {
		File base = repository.getParentFile();
		ExampleServer server = new ExampleServer(new String[] {
				"-aurora.application.descriptor", descriptor,
				"-aurora.repositories.replace", repository.toURI().toString().replace("file:/", "file:///"),
				"-aurora.storage.folder", new File(base, "storage").getPath(),
				"-aurora.tmp.folder", new File(base, "tmp").getPath() });
		server.startupAndWait();
		return server.getApplication();
	}
}
