package org.torrirex.service;

import org.torrirex.ApplicationContext;
import org.torrirex.exception.InitializationException;

/**
 * Class implementing Aurora {@link Service} interface.<br />
 * <br />
 * Extending this class, service instances take part in AURORA plugins
 * initialization sequence (initialized, postInitialized, started, stopped,
 * shutdown) driven by {@link ServicesLoader}.
 */
public abstract class AbstractService implements Service {

	/**
	 * Each flag is guarded by this instance's monitor and is set only after the matching do*
	 * method returns. If a do* method throws, its flag stays false and the phase may be called
	 * again.
	 */
	private boolean initialized;

	private boolean postInitialized;

	private boolean started;

	private boolean shutdown;

	/**
	 * Return TRUE if service class is available, as reported by the current
	 * application.
	 */
	@Override
	public boolean isAvailable() {
		// Availability is decided by the application for the service class, not by this instance's
		// own flags.
		return ApplicationContext.getApplication().isServiceAvailable(getServiceClass());
	}

	/**
	 * This "final" method triggers {@link #doInitialize()} and marks the flag
	 * "initialized" to avoid service initialization twice.<br />
	 * <br />
	 * This method is called by {@link ServicesLoader} when AURORA plugins are
	 * initialized.
	 */
	protected final synchronized void initialize() {
		if (initialized) {
			throw new InitializationException("Service '" + getId() + "' was already initialized");
		}
		// Runs before the flag is set, so a failing doInitialize leaves the service marked as not
		// initialized.
		doInitialize();
		initialized = true;
	}

	/**
	 * Perform needed service initialization task, the real code contained in
	 * concrete classes.
	 */
	protected void doInitialize() {
	}

	/**
	 * This "final" method triggers {@link #doPostInitialize()} and marks the
	 * flag "postInitialized" to avoid service post initialization twice.<br />
	 * <br />
	 * This method is called by {@link ServicesLoader} when AURORA plugins are
	 * post initialized.
	 */
	protected final synchronized void postInitialize() {
		if (postInitialized) {
			throw new InitializationException("Service '" + getId() + "' was already post initialized");
		}
		doPostInitialize();
		postInitialized = true;
	}

	/**
	 * Perform needed service post initialization task, the real code contained
	 * in concrete classes.
	 */
	protected void doPostInitialize() {
	}

	/**
	 * This "final" method triggers {@link #doStart()} and marks the flag
	 * "started" to avoid service started twice.<br />
	 * <br />
	 * This method is called by {@link ServicesLoader} when AURORA plugins are
	 * started.
	 */
	@Override
	public synchronized final void start() {
		// Only a second start without a stop in between throws. stop clears the flag, so start and
		// stop may alternate.
		if (started) {
			throw new InitializationException("Service '" + getId() + "' was already started");
		}
		doStart();
		started = true;
	}

	/**
	 * Perform needed service startup task, the real code contained in concrete
	 * classes.
	 */
	protected void doStart() {
	}

	/**
	 * Return TRUE if the service is autostarted when server is started. By
	 * default is TRUE.<br/>
	 * <br />
	 * If set to FALSE, the service must be started manually and managed
	 * manually.
	 */
	protected boolean isAutostart() {
		// ServicesLoader.startServices skips start for services returning false here.
		return true;
	}

	/**
	 * This "final" method triggers {@link #doStop()} and clears the flag
	 * "started". It is called by {@link ServicesLoader} when AURORA plugins are
	 * stopping.
	 */
	@Override
	public synchronized final void stop() {
		// There is no guard here, so doStop runs even when the service is not started, and the
		// flag is cleared afterwards.
		doStop();
		started = false;
	}

	/**
	 * Perform needed service stop task, the real code contained in concrete
	 * classes.
	 */
	protected void doStop() {
	}

	/**
	 * Return TRUE if service is started and the flag is already marked, so
	 * {@link #doStart()} method is already executed.
	 */
	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Return TRUE if service is initialized and the flag is already marked, so
	 * {@link #doInitialize()} method is already executed.
	 */
	@Override
	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Return TRUE if service is post initialized and the flag is already
	 * marked, so {@link #doPostInitialize()} method is already executed.
	 */
	@Override
	public synchronized boolean isPostInitialized() {
		return postInitialized;
	}

	/**
	 * Return TRUE if the service can be stopped manually during server
	 * lifecycle. By default don't allows stopping.<br />
	 * <br />
	 * Of course, service must be modified to ensure startup and stop can be
	 * done many times with all parts properly initialized and released.
	 */
	@Override
	public boolean canBeStopped() {
		return false;
	}

	/**
	 * This "final" method triggers {@link #doShutdown()} and marks the flag
	 * "shutdown" to avoid service release twice.<br />
	 * <br />
	 * This method is called by {@link ServicesLoader} when AURORA plugins are
	 * releasing.
	 */
	protected final synchronized void shutdown() {
		// This flag is never cleared, so any second shutdown throws.
		if (shutdown) {
			throw new InitializationException("Service '" + getId() + "' was already shutdown");
		}
		doShutdown();
		shutdown = true;
	}

	/**
	 * Perform needed service shutdown task, the real code contained in concrete
	 * classes.
	 */
	protected void doShutdown() {
	}

	/**
	 * This method is called by the application service manager whenever is
	 * registering this service, so it have a chance to performs some
	 * initialization or registration on other services.
	 */
	protected void register() {
	}

	/**
	 * This method is called by the application service manager whenever is
	 * unregistering this service, so it have a chance to performs some final
	 * release tasks and services unregistrations.
	 */
	protected void unregister() {
	}

}
