package org.torrirex.service;

/**
 * Interface for services.<br />
 * <br />
 * Extending {@link AbstractService} class, services instances take part in
 * AURORA plugins initialization sequence.<br />
 * <br />
 * A service is a permanent logic or behavior of the application, like for
 * example means of logging, initialization, cron service or any other
 * implementation that requires continue, constant, long running implementation.<br />
 */
public interface Service {

	/**
	 * The Service id. Must be unique
	 * 
	 * @return String
	 */
	String getId();

	/**
	 * Get service class.
	 * 
	 * @return Class
	 */
	Class<? extends Service> getServiceClass();

	/**
	 * Return TRUE if current service is available. Some service is only
	 * available when previous condition is fulfilled and then this method
	 * returns FALSE until that condition is accomplished.
	 * 
	 * @return boolean
	 */
	boolean isAvailable();

	/**
	 * Start the service.This method can be used to support dynamic service
	 * start and stop. Depending on the actual implementation, the service may
	 * be allowed to use start and stop many times, if so, must return TRUE in
	 * canBeStopped method.
	 */
	void start();

	/**
	 * Stop the service properly. Undone what was done when service was
	 * started.
	 */
	void stop();

	/**
	 * Return TRUE if the service can be stopped on any moment. If this method
	 * returns TRUE, the service supports dynamic start / stop.
	 * 
	 * @return boolean
	 */
	boolean canBeStopped();

	/**
	 * Return TRUE if is started.This method return TRUE even if started
	 * dynamically with start method.
	 */
	boolean isStarted();

	/**
	 * Return TRUE if the service is initialized.
	 */
	boolean isInitialized();

	/**
	 * Return TRUE if the service is post initialized.
	 */
	boolean isPostInitialized();

}
