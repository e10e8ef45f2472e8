package org.torrirex.server;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.torrirex.Application;
import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.configuration.Configuration;
import org.torrirex.configuration.ConfigurationFactory;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.StringUtilities;

/**
 * Aurora server running application in server environment
 */
public class Server {
	/**
	 * Logger
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(Server.class);

	/**
	 * Default implementation of application
	 */
	private ApplicationImpl application;

	/**
	 * Released when the application fires STARTED, once its plug-ins are loaded
	 */
	private final CountDownLatch started = new CountDownLatch(1);

	/**
	 * Creates Aurora Server from command line arguments
	 * @param args arguments for Aurora server
	 */
	protected Server(final String[] args) {
		init(ConfigurationFactory.newCommandLineConfiguration(args));
	}

	protected Server(final Configuration configuration) {
		init(configuration);
	}

	private void init(Configuration configuration) {
		// Always a server environment at the PRODUCTION stage, whatever the configuration says.
		application = new ApplicationImpl(   Environment.newServerEnvironment(), Stage.PRODUCTION, configuration);
		// The listener is added before setupApplication, so events raised during setup already
		// reach it.
		application.addApplicationEventListener(new ApplicationEventListenerImpl());
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and constructor body.
		setupApplication(application);
	}

	/**
	 * Override this method to set up application
	 * @param application application
	 */
	protected void setupApplication(Application application) {

	}

	public Application getApplication() {
		return application;
	}

	/**
	 * The constructor does not start the application; the caller must call this.
	 */
	public void startup() {
		application.start();
	}

	/**
	 * Starts the application and waits until its plug-ins are loaded: in PRODUCTION startup returns
	 * before the loader thread has loaded them. The wait ends with STARTED, or with the loader's
	 * end when the load fails without STARTED.
	 */
	public void startupAndWait() throws InterruptedException {
		startup();
		boolean loading = true;
		while (loading && !started.await(100, TimeUnit.MILLISECONDS)) {
			loading = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if ("Application Loader".equals(thread.getName())) {
					loading = true;
				}
			}
		}
	}

	/**
	 * Shutdown server
	 */
	public void shutdown() {
		application.stop();
	}

	/**
	 * Starts server from command line arguments
	 * @param args arguments
	 */
	public static void main(String[] args) throws InterruptedException {
		LOGGER.info("Start server with arguments: '%s' ", StringUtilities.join(" ", args));

		// main builds the base class, so setupApplication does nothing here.
		Server server = new Server(args);
		server.startup();
		// The server runs until the JVM shuts down; the shutdown hook then stops the application.
		Thread.currentThread().join();
	}

	/**
	 * Listener of application events
	 */
	class ApplicationEventListenerImpl implements ApplicationEventListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleEvent(ApplicationEvent event) {
			if (event.getType() == ApplicationEvent.Type.STARTED) {
				started.countDown();
			}
		}
	}
}
