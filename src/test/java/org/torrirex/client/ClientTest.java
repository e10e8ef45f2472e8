package org.torrirex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrirex.ApplicationContext;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.impl.ApplicationModuleDescriptor;

/**
 * The desktop client starts the example application with a splash, then shows its frame
 * with the plug-in's UI, and closing the frame stops the application. Closing exits the JVM, so
 * the client runs in a child JVM (Watcher) that reports what it sees.
 */
class ClientTest {
	/**
	 * Tags the Watcher's report lines so they can be picked out of the log output written to the
	 * same file.
	 */
	private static final String PREFIX = "client-test: ";

	@Test
	void showsSplashThenFrameAndStopsOnClose(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// the example plug-in's classes (plugin.xml is taken from example/src)
		File classes = new File(folder, "classes");
		String framework = new File(Client.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler's run returns 0 on success; the framework classes on the class path let the
		// plug-in source refer to its types.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.getPath(),
				"-cp", framework, "example/src/example/HelloPlugin.java"));
		String label;
		// The parent is the client's loader so framework types used by the plug-in resolve; the
		// loader is closed once the constant is read.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, Client.class.getClassLoader())) {
			label = (String) loader.loadClass("example.HelloPlugin").getField("LABEL").get(null);
		}

		File output = new File(folder, "output.txt");
		// The child uses this JVM's class path plus the compiled plug-in and its source folder,
		// and both its output and its errors go to one file.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", String.join(File.pathSeparator, System.getProperty("java.class.path"), classes.getPath(), "example/src"),
				Watcher.class.getName(),
				"-aurora.application.descriptor", "work://example/application.xml",
				"-aurora.storage.folder", new File(folder, "storage").getPath(),
				"-aurora.tmp.folder", new File(folder, "tmp").getPath(),
				"-aurora.log.level", "WARN")
				.redirectErrorStream(true).redirectOutput(output).start();
		// Waits at most two minutes; the forced destroy has no effect after a normal exit and
		// otherwise ends a hung child before its output is read.
		boolean exited = process.waitFor(2, TimeUnit.MINUTES);
		process.destroyForcibly();
		String text = Files.readString(output.toPath());
		// The captured output serves as the failure message, so a timeout still shows what the
		// child printed.
		assertTrue(exited, text);

		List<String> seen = text.lines().filter(line -> line.startsWith(PREFIX))
				.map(line -> line.substring(PREFIX.length())).collect(Collectors.toList());
		assertEquals(List.of("splash 480x300", "frame Example - 1.0 900x600", "label " + label,
				"copyright at y 40, 60", "stopped true"), seen, text);
		assertEquals(0, process.exitValue(), text);
	}

	/**
	 * Runs Client.main and reports the windows it opens; closes the frame once it is shown and, at
	 * exit, whether the application was stopped.
	 */
	static class Watcher {
		public static void main(String[] args) {
			Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
				if (event.getID() != WindowEvent.WINDOW_OPENED) {
					return;
				}
				Component window = (Component) event.getSource();
				if (window instanceof SplashWindow) {
					System.out.println(PREFIX + "splash " + window.getWidth() + "x" + window.getHeight());
				} else if (window instanceof JFrame) {
					JFrame frame = (JFrame) window;
					System.out.println(PREFIX + "frame " + frame.getTitle() + " " + frame.getWidth() + "x" + frame.getHeight());
					for (Component component : frame.getContentPane().getComponents()) {
						if (component instanceof JLabel) {
							System.out.println(PREFIX + "label " + ((JLabel) component).getText());
						}
					}
					ApplicationImpl application = (ApplicationImpl) ApplicationContext.getApplication();
					// the splash painted its copyright without moving the module's text locations
					ApplicationModuleDescriptor module = application.getDefaultApplicationModuleDescriptor();
					System.out.println(PREFIX + "copyright at y " + module.getCopyrightTextLocation().y + ", " + module.getCopyrightVersionLocation().y);
					// The hook runs while the JVM exits, so the last reported line tells whether
					// the application had stopped by then.
					Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(PREFIX + "stopped " + application.isStopped())));
					// Posting a closing event on the queue closes the frame as a user would, which
					// starts the shutdown the test expects.
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			}, AWTEvent.WINDOW_EVENT_MASK);
			Client.main(args);
		}
	}
}
