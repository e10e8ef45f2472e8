/*
 * Exercises the resource service of a started example application, which is also made the current
 * application in ApplicationContext before each test and cleared after it. Tests register locators
 * under their own schemes and resolve URIs through the service, whose cache is checked by object
 * identity. File and HTTP resources are watched with a short polling period while a listener
 * counts change events, and memory, file and non-image data are read back.
 */
package org.torrirex.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torrirex.ApplicationContext;
import org.torrirex.ExampleServer;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.ImageUtilities;

import com.sun.net.httpserver.HttpServer;

class ResourceServiceTest {
	private ResourceService resources;

	@BeforeEach
	void start() throws Exception {
		// Code that looks the application up through ApplicationContext, rather than holding it,
		// finds this instance; reset() clears it again after each test.
		ApplicationContext.setApplication(ExampleServer.start());
		resources = ApplicationContext.getApplication().getService(ResourceService.class);
	}

	@AfterEach
	void reset() {
		ApplicationContext.reset();
	}

	// cache and resolution

	@Test
	void resolvedResourceComesFromTheCache() throws Exception {
		resources.registerLocator(new ClassLoaderResourceLocator("cached-test"));
		// Two resolves of the same URI return the very same object, which shows the second came
		// from the cache.
		assertSame(resources.resolve("cached-test://i18n_en.properties"), resources.resolve("cached-test://i18n_en.properties"));
	}

	@Test
	void proxiedResourceResolvesBesideItsBase() throws Exception {
		ClassLoaderResourceLocator locator = new ClassLoaderResourceLocator("proxy-test");
		resources.registerLocator(locator);
		ResourceLocator proxy = resources.getLocatorProxy(locator, "skin");
		Resource base = proxy.resolve("proxy-test://icons");
		assertEquals("proxy-test://skin/icons/a.png", proxy.resolve(base, "a.png").getURI());
	}

	@Test
	void rewatchedFileIsPolledOnce() throws Exception {
		File folder = Files.createTempDirectory(ExampleServer.getFolder().toPath(), "watch").toFile();
		FileResourceLocator locator = new FileResourceLocator("watch-test", folder);
		// A 50 ms period lets the 300 ms and 500 ms sleeps below each span several polls.
		locator.setPeriod(50);
		resources.registerLocator(locator);
		File file = new File(folder, "a.txt");
		Files.writeString(file.toPath(), "a");
		AtomicInteger changes = new AtomicInteger();
		locator.addResourceChangeListener(event -> changes.incrementAndGet());

		Resource resource = resources.resolve("watch-test://a.txt");
		// Watching, unwatching and watching again must leave a single poller for the file; a
		// second poller would report the one change twice and the count would be 2.
		resource.watch();
		resource.unWatch();
		resource.watch();
		Thread.sleep(300);
		// Only the modification time changes, moved 10 s forward; the content stays "a".
		file.setLastModified(file.lastModified() + 10000);
		Thread.sleep(500);
		resource.unWatch();
		assertEquals(1, changes.get());
	}

	@Test
	void cacheEvictsTheLeastRecentlyUsed() throws Exception {
		resources.registerLocator(new ClassLoaderResourceLocator("lru-test"));
		Resource first = resources.resolve("lru-test://0");
		// Resolves 1 to 127 after 0, so 128 URIs are cached in order; touching 0 again before
		// resolving 128 makes 1 the least recently used, so dropping one entry drops 1, not 0, and
		// the last resolve still returns first.
		for (int i = 1; i < 128; i++) {
			resources.resolve("lru-test://" + i);
		}
		resources.resolve("lru-test://0");
		resources.resolve("lru-test://128");
		assertSame(first, resources.resolve("lru-test://0"));
	}

	@Test
	void watchedFileURIReportsItsChange() throws Exception {
		File file = Files.createTempFile(ExampleServer.getFolder().toPath(), "watch", ".txt").toFile();
		// The change moves the file time 10 s on; exactly one event must reach the listener.
		assertEquals(1, changesWhileWatched(file.toURI().toString(), () -> file.setLastModified(file.lastModified() + 10000)));
	}

	@Test
	void fileURIIsReadAgainAfterItsStreamIsClosed() throws Exception {
		File file = Files.createTempFile(ExampleServer.getFolder().toPath(), "read", ".txt").toFile();
		Files.writeString(file.toPath(), "one");
		Resource resource = resources.resolve(file.toURI().toString());
		// The second read returns the same content, so each getInputStream call gives a stream
		// that starts from the beginning.
		assertEquals("one", new String(IOUtilities.getInputStreamBytes(resource.getInputStream()), StandardCharsets.UTF_8));
		assertEquals("one", new String(IOUtilities.getInputStreamBytes(resource.getInputStream()), StandardCharsets.UTF_8));
	}

	@Test
	void watchedHttpURIReportsItsChange() throws Exception {
		AtomicLong modified = new AtomicLong(System.currentTimeMillis());
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/live/w.txt", exchange -> {
			// Each request answers with a Last-Modified date formatted from the counter, so adding
			// 5000 ms moves the date by 5 s, more than the one-second resolution of an RFC 1123
			// date.
			exchange.getResponseHeaders().set("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified.get()).atZone(ZoneOffset.UTC)));
			// A length of -1 sends no body; only the header matters to the watcher.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/w.txt";
			assertEquals(1, changesWhileWatched(uri, () -> modified.addAndGet(5000)));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Shared by the file and HTTP watch tests: resolves the URI, makes the resource's own locator
	 * poll every 50 ms, counts events from watching until 500 ms after the change, then removes
	 * the listener and restores DEFAULT_PERIOD so the locator is left as it was found.
	 */
	private int changesWhileWatched(String uri, Runnable change) throws Exception {
		Resource resource = resources.resolve(uri);
		AbstractResourceLocator locator = (AbstractResourceLocator) resource.getResourceLocator();
		locator.setPeriod(50);
		AtomicInteger changes = new AtomicInteger();
		ResourceChangedListener listener = event -> changes.incrementAndGet();
		locator.addResourceChangeListener(listener);

		resource.watch();
		// The 300 ms wait before the change gives the watcher polls that see the original state.
		Thread.sleep(300);
		change.run();
		Thread.sleep(500);
		resource.unWatch();
		locator.removeResourceChangeListener(listener);
		locator.setPeriod(AbstractResourceLocator.DEFAULT_PERIOD);
		return changes.get();
	}

	@Test
	void missingClassLoaderResourceIsNotFound() throws Exception {
		// A missing class path entry still resolves to a Resource; it answers exists() with false
		// instead of failing.
		assertFalse(resources.resolve("classloader://nothing/missing.xml").exists());
	}

	@Test
	void iconOfNonImageDataIsTheSafeIcon() {
		// A ".png" name holding text bytes shows the loaders go by the data, not the name, and
		// answer with the shared safe icon, compared by identity.
		Resource text = resources.addMemoryResource("not-an-image.png", "text".getBytes(StandardCharsets.UTF_8));
		assertSame(ImageUtilities.getSafeIcon(), resources.loadIcon(text));
	}

	@Test
	void imageOfNonImageDataIsTheSafeImage() {
		Resource text = resources.addMemoryResource("not-an-image.png", "text".getBytes(StandardCharsets.UTF_8));
		assertSame(ImageUtilities.getSafeImage(), resources.loadImage(text));
	}

	// memory resources

	@Test
	void memoryResourceIsResolvedByURI() throws Exception {
		resources.addMemoryResource("notes/a.txt", "one".getBytes(StandardCharsets.UTF_8));
		assertEquals("one", new String(IOUtilities.getInputStreamBytes(resources.resolve("memory://notes/a.txt").getInputStream()), StandardCharsets.UTF_8));
		// Adding again under the same name replaces the content, and resolving the memory URI
		// afterwards gives the new bytes.
		resources.addMemoryResource("notes/a.txt", "two".getBytes(StandardCharsets.UTF_8));
		assertEquals("two", new String(IOUtilities.getInputStreamBytes(resources.resolve("memory://notes/a.txt").getInputStream()), StandardCharsets.UTF_8));
	}
}
