/*
 * Runs the lifecycle of every service the application reports by mapping application plugin events
 * to phases: initialize, post-initialize, start, stop and shutdown. Each phase walks
 * application.getServices() in order and wraps each call in a monitor that is stopped in a finally
 * block. Any Throwable goes to the exception service, so one failing service does not end the
 * loop. Only AbstractService instances get initialize, post-initialize and shutdown, while start
 * and stop also reach other Service implementations. newService builds a standalone service and
 * runs its first three phases at once.
 */
package org.torrirex.service;

import java.util.Collection;

import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.exception.ExceptionServiceImpl;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.monitor.Monitor;
import org.torrirex.server.ServerException;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.utilities.reflect.UninstantiableClassException;

public class ServicesLoader implements ApplicationEventListener {

	private static Logger LOGGER = LoggerFactory.getLogger(ServicesLoader.class);

	private AbstractApplication application;

	public ServicesLoader(AbstractApplication application) {
		this.application = application;
	}

	/**
	 * Creates the instance reflectively and turns creation failures into ServerException. For an
	 * AbstractService it then calls initialize, postInitialize and start in that order, ignoring
	 * isAutostart. The instance is not registered with any manager here.
	 */
	public static <T extends Service> T newService(Class<T> serviceClass) {
		Service service;

		try {
			service = ClassUtilities.newInstance(serviceClass);
		}
		catch (UninstantiableClassException e) {
			throw new ServerException("Failed to create service", e);
		}
		if (service instanceof AbstractService) {
			AbstractService abstractService = (AbstractService) service;
			abstractService.initialize();
			abstractService.postInitialize();
			abstractService.start();
		}
		return (T) service;
	}

	@Override
	public void handleEvent(ApplicationEvent event) {
		// Other event types are ignored. The phase methods do not check their order, but
		// initialize, postInitialize, start and shutdown throw InitializationException when
		// repeated, and the phase loops catch and report that.
		switch (event.getType()) {
			case PLUGINS_INITIALIZED:
				initServices();
				break;

			case PLUGINS_POST_INITIALIZED:
				postInitServices();
				break;

			case PLUGINS_STARTED:
				startServices();
				break;

			case PLUGINS_STOPING:
				stopServices();
				break;

			case PLUGINS_RELEASING:
				shutdownServices();
				break;

			default:
				break;

		}
	}

	public void initServices() {
		Collection<Service> services = application.getServices();
		for (Service service : services) {
			LOGGER.info("Initialize service " + service.getId() + " : " + service.getClass().getName());
			try {
				if (service instanceof AbstractService) {
					AbstractService abstractService = (AbstractService) service;
					// The monitor starts before the call and stops in finally, so the timing is
					// recorded even when initialize throws.
					Monitor monitor = application.getMonitorService().start("aurora.service.initialize",
							service.getId());
					try {
						abstractService.initialize();
					}
					finally {
						monitor.stop();
					}
				}
			}
			catch (Throwable throwable) {
				application.getExceptionService();
				// Failures are reported through the ExceptionServiceImpl singleton with a message
				// naming the service id, then the loop moves to the next service.
				ExceptionServiceImpl.getInstance().handleException("Error during service initialization : " + service.getId(),
						throwable);
			}
		}
	}

	public void postInitServices() {
		Collection<Service> services = application.getServices();
		for (Service service : services) {
			LOGGER.info("Post initialize service " + service.getId() + " : " + service.getClass().getName());
			// Like the other phases, this phase catches Throwable, so an Error does not end the
			// loop.
			try {
				if (service instanceof AbstractService) {
					Monitor monitor = application.getMonitorService().start("aurora.service.post.initialize",
							service.getId());
					try {
						((AbstractService) service).postInitialize();
					}
					finally {
						monitor.stop();
					}
				}
			}
			catch (Throwable exception) {
				application.getExceptionService();
				ExceptionServiceImpl.getInstance().handleException("Error during service post initialization : " + service.getId(),
						exception);
			}
		}
	}

	public void startServices() {
		Collection<Service> services = application.getServices();
		for (Service service : services) {
			LOGGER.info("Startup service " + service.getId() + " : " + service.getClass().getName());
			try {
				if (service instanceof AbstractService) {
					AbstractService abstractService = (AbstractService) service;
					// An AbstractService whose isAutostart returns false is only logged and left
					// to be started by hand. A plain Service is always started.
					if (abstractService.isAutostart()) {
						Monitor monitor = application.getMonitorService().start("aurora.service.start", service.getId());
						try {
							service.start();
						}
						finally {
							monitor.stop();
						}
					}
					else {
						LOGGER.info("Service '%s' is not started by default", service.getId());
					}
				}
				else {
					service.start();
				}
			}
			catch (Throwable throwable) {
				application.getExceptionService();
				ExceptionServiceImpl.getInstance().handleException("Error during service startup : " + service.getId(), throwable);
			}
		}
	}

	public void stopServices() {
		Collection<Service> services = application.getServices();
		for (Service service : services) {
			LOGGER.info("Stop service " + service.getId() + " : " + service.getClass().getName());
			try {
				// Stop runs for every service, not only AbstractService, and checks neither
				// isAutostart nor canBeStopped. AbstractService.stop has no already-stopped guard,
				// so doStop also runs for services that were never started.
				Monitor monitor = application.getMonitorService().start("aurora.service.stop", service.getId());
				try {
					service.stop();
				}
				finally {
					monitor.stop();
				}
			}
			catch (Throwable throwable) {
				application.getExceptionService();
				ExceptionServiceImpl.getInstance().handleException("Error stopping service : " + service.getId(), throwable);
			}
		}
	}

	public void shutdownServices() {
		Collection<Service> services = application.getServices();
		for (Service service : services) {
			LOGGER.info("Shutdown service " + service.getId() + " : " + service.getClass().getName());
			try {
				if (service instanceof AbstractService) {
					// Shutdown throws InitializationException when called a second time on the
					// same service, and the catch below reports it like any other failure.
					Monitor monitor = application.getMonitorService().start("aurora.service.shutdown", service.getId());
					try {
						((AbstractService) service).shutdown();
					}
					finally {
						monitor.stop();
					}
				}
			}
			catch (Throwable throwable) {
				application.getExceptionService();
				ExceptionServiceImpl.getInstance().handleException("Error during service shutdown : " + service.getId(), throwable);
			}
		}
	}

}
