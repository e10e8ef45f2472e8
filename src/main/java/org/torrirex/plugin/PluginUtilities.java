/*
 * Drives the plug-in lifecycle for an application: loading, initialization, UI setup and start,
 * then stop and release at shutdown. Each phase loops over the plug-ins, sends message and
 * progress events, and pauses briefly before the next phase. Each plug-in goes through an instance
 * wrapper that hands failures to the application's exception service. A static helper then makes
 * the actual callback, only on AbstractPlugin or AbstractUIPlugin instances. UI callbacks run on
 * the Swing event thread through InitUIRunnable, and startup phases run in the fixed order init,
 * post-init, UI init, UI post-init (client only), start.
 */
package org.torrirex.plugin;

import java.util.Collection;

import javax.swing.SwingUtilities;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.annotation.AnnotationService;
import org.torrirex.annotation.AnnotationServiceImpl;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.i18n.I18n;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.utilities.reflect.UninstantiableClassException;

public class PluginUtilities {

	/**
	 * Static because the static callback helpers use it; every debug call is guarded by
	 * isDebugEnabled, so titles are only fetched when debug output is on.
	 */
	private static Logger LOGGER = LoggerFactory
			.getLogger(PluginUtilities.class);

	public static final PluginClassLoader[] EMPTY = new PluginClassLoader[0];

	/**
	 * Prefix for every startup message key below; sendMessage translates each full key through
	 * I18n.getText before firing it.
	 */
	public static final String I18N_STARTUP_PREFIX = "aurora.startup.";
	protected static final String I18N_INITIALIZE = I18N_STARTUP_PREFIX
			+ "initialize";
	protected static final String I18N_LOAD_PLUGINS = I18N_STARTUP_PREFIX
			+ "load.plugins";
	protected static final String I18N_INITIALIZE_PLUGINS = I18N_STARTUP_PREFIX
			+ "initialize.plugins";
	protected static final String I18N_INITIALIZE_UI = I18N_STARTUP_PREFIX
			+ "initialize.ui";
	protected static final String I18N_START_PLUGINS = I18N_STARTUP_PREFIX
			+ "start.plugins";
	protected static final String I18N_STOP_PLUGINS = I18N_STARTUP_PREFIX
			+ "stop.plugins";
	protected static final String I18N_RELEASE_PLUGINS = I18N_STARTUP_PREFIX
			+ "release.plugins";

	/**
	 * Receives every event fired here and supplies the stage, environment and exception service.
	 */
	private AbstractApplication application;
	/**
	 * Plug-in manager.
	 */
	private AbstractPluginManager pluginManager;

	/**
	 * @param application
	 * @param pluginManager
	 */
	protected PluginUtilities(AbstractApplication application,
			AbstractPluginManager pluginManager) {
		this.application = application;
		this.pluginManager = pluginManager;
	}

	/**
	 * Null tells loadPlugins(Collection) to let the manager choose which plug-ins start.
	 */
	protected final void loadPlugins() {
		loadPlugins(null);
	}

	/**
	 * This is THE PLACE and TIME to load plugins. This is an internal method
	 * and an user must not call that directly, that will be automatically fired
	 * by core.
	 */
	protected final void loadPlugins(Collection<AbstractPluginDescriptor> pluginDescriptors) {

		// Send indicators
		initialize();
		// wait 100 mills for desktop to be shown frame
		sleep();

		// Send indicators
		startLoadingPlugins();
		// Fire loading_plugin event
		fireEvent(ApplicationEvent.Type.PLUGINS_LOADING);
		// With no list, the manager's own startup picks the plug-ins; otherwise startup gets the
		// caller's descriptors. Either way, the returned collection, not the argument, drives
		// every later phase.
		if (pluginDescriptors == null) {
			pluginDescriptors = pluginManager.startup();
		} else {
			pluginDescriptors = pluginManager.startup(pluginDescriptors);
		}
		// pass plugin class loader to application class loader
		if (application.getStage() == Stage.PRODUCTION) {
			// In production, the first plug-in class loader becomes both the thread context loader
			// and the ClassUtilities loader, which needs the manager to hold at least one loader.
			// Any other stage keeps this class's own loader.
			PluginClassLoader loader = pluginManager.getPluginClassLoaders().iterator().next();
			Thread.currentThread().setContextClassLoader(loader.getClassLoader());
			ClassUtilities.setClassLoader(loader.getClassLoader());
		} else {
			ClassUtilities.setClassLoader(getClass().getClassLoader());
		}

		// Fire plugins_loaded event
		fireEvent(ApplicationEvent.Type.PLUGINS_LOADED);
		// By now INITIALIZED, PLUGINS_LOADING and PLUGINS_LOADED have been fired; the remaining
		// phases and STARTED follow in doLoadPlugins.
		doLoadPlugins(pluginDescriptors);
	}

	/**
	 * Each phase finishes for every plug-in before the next begins, so a plug-in's post-init runs
	 * only after all others have had their init call. UI phases run only when the environment
	 * contains CLIENT.
	 */
	private void doLoadPlugins(Collection<AbstractPluginDescriptor> pluginDescriptors) {
		// Initialize plugins
		initPlugins(pluginDescriptors);
		fireEvent(ApplicationEvent.Type.PLUGINS_INITIALIZED);
		// wait to the user see...
		sleep();
		// Post Initialize plugins
		postInitPlugins(pluginDescriptors);
		fireEvent(ApplicationEvent.Type.PLUGINS_POST_INITIALIZED);
		sleep();
		// Initialize UI Plugins
		// if in client environment
		if (application.getEnvironment().contains(Environment.Type.CLIENT)) {
			initUIPlugins(pluginDescriptors);
			fireEvent(ApplicationEvent.Type.PLUGINS_UI_INITIALIZED);
			sleep();
			postInitUIPlugins(pluginDescriptors);
			fireEvent(ApplicationEvent.Type.PLUGINS_UI_POST_INITIALIZED);
		} else {
			LOGGER.info("UI Plugins initialization callbacks are not called in server environment");
		}
		sleep();
		// start plugins
		application.fireEvent(ApplicationEvent.Type.PLUGINS_STARTING);
		startPlugins(pluginDescriptors);
		application.fireEvent(ApplicationEvent.Type.PLUGINS_STARTED);
		sleep();
		application.fireEvent(ApplicationEvent.Type.STARTED);
	}

	/**
	 * @param pluginId a plugin whose dependencies are loaded
	 */
	public void loadPlugin(String pluginId) {
		// Runs all five callbacks for one registered plug-in straight through, activation
		// included. It sends no progress, lifecycle events or pauses and makes no CLIENT check,
		// though the UI callbacks still act only on AbstractUIPlugin instances.
		AbstractPluginDescriptor PluginDescriptorImpl = (AbstractPluginDescriptor) pluginManager
				.getPluginRegistry().getPluginDescriptor(pluginId);
		// initialize
		initPlugin(PluginDescriptorImpl);
		// post initialize
		postInitPlugin(PluginDescriptorImpl);
		// initialize UI
		initUIPlugin(PluginDescriptorImpl);
		// post initialize UI
		postInitUIPlugin(PluginDescriptorImpl);
		// start up plugin
		startPlugin(PluginDescriptorImpl);
	}

	/**
	 * @param pluginManager
	 * @param pluginDescriptor
	 * @param pluginClassLoader
	 * @return
	 */
	public static Plugin newPlugin(PluginManager pluginManager,
			PluginDescriptor pluginDescriptor, PluginClassLoader pluginClassLoader) {
		Class<Plugin> pluginClass;

		// Get plug-in class
		try {
			// The class name comes from the descriptor and is resolved only through the plug-in's
			// own loader; a missing class becomes a PluginException naming it.
			pluginClass = (Class<Plugin>) pluginClassLoader.loadClass(pluginDescriptor.getPluginClassName());
		} catch (ClassNotFoundException cnfe) {
			throw new PluginException(String.format(
					"Can't find plug-in class '%s'",
					pluginDescriptor.getPluginClassName()), cnfe);
		}

		try {
			// AbstractPlugin subclasses are built through the (PluginManager, PluginClassLoader,
			// PluginDescriptor) constructor; any other class needs a no-argument one.
			if (ClassUtilities.isSubClassOf(pluginClass, AbstractPlugin.class)) {
				return ClassUtilities.newInstance(pluginClass, new Class[]{
							PluginManager.class, PluginClassLoader.class,
							PluginDescriptor.class}, new Object[]{pluginManager,
							pluginClassLoader, pluginDescriptor});
			} else {
				return ClassUtilities.newInstance(pluginClass);
			}

		} catch (UninstantiableClassException e) {
			// UninstantiableClassException is reported against the class name; any other failure
			// is reported against the plug-in id.
			throw new PluginException("Can't instantiate plugin instance for "
					+ pluginClass.getName(), e);
		} catch (Exception e) {
			throw new PluginException("Can't create class instance for plug-in "
					+ pluginDescriptor.getId(), e);
		}
	}

	/**
	 * Stop all plugins and cleanup.
	 */
	public void stopPlugins() {
		// The collection is read once, so the stop pass and the release pass see the same
		// plug-ins, and every plug-in is stopped before any is released.
		Collection<Plugin> plugins = pluginManager.getPlugins();
		// stop plugins
		stopPlugins(plugins);
		application.fireEvent(ApplicationEvent.Type.PLUGINS_STOPPED);
		sleep();
		// release plugins
		releasePlugins(plugins);
		application.fireEvent(ApplicationEvent.Type.PLUGINS_RELEASED);
		sleep();
		application.fireEvent(ApplicationEvent.Type.STOPED);
	}

	/**
	 * Send initialize progress
	 */
	private void initialize() {
		// Sent first: INITIALIZED, the initialize message, then a progress event that sets the
		// splash range and puts the position at 0.
		application.fireEvent(ApplicationEvent.Type.INITIALIZED);
		sendMessage(I18N_INITIALIZE);
		sendProgressInit(0);
	}

	/**
	 * Send loading plugins progress
	 */
	private void startLoadingPlugins() {
		sendMessage(I18N_LOAD_PLUGINS);
		sendProgress(ApplicationImpl.PROGRESS_LOAD_PLUGINS_MIN);
	}

	/**
	 * Send a message
	 */
	private void sendMessage(String i18n) {
		// The key is translated here, so listeners receive display text rather than the key.
		application.fireEvent(new ApplicationEvent(application,
				ApplicationEvent.Type.MESSAGE, I18n.getText(i18n)));
	}

	/**
	 * Init progress
	 *
	 * @param progress
	 */
	private void sendProgressInit(int progress) {
		// Unlike sendProgress, this event carries the splash minimum and maximum along with the
		// position; later progress events carry the position alone.
		application.fireEvent(new ApplicationEvent(application,
				ApplicationEvent.Type.PROGRESS, new ApplicationEvent.ProgressInfo(
				ApplicationImpl.SPLASH_PROGRES_MIN, ApplicationImpl.SPLASH_PROGRES_MAX, progress)));
	}

	/**
	 * Send progress
	 */
	private void sendProgress(int progress) {
		application.fireEvent(new ApplicationEvent(application,
				ApplicationEvent.Type.PROGRESS, new ApplicationEvent.ProgressInfo(
				progress)));
	}

	/**
	 * Fire an application event
	 *
	 * @param type
	 */
	private void fireEvent(ApplicationEvent.Type type) {
		application.fireEvent(type);
	}

	/**
	 * init a plugin
	 *
	 * @param pluginDescriptor
	 */
	private void initPlugin(AbstractPluginDescriptor pluginDescriptor) {
		// prepare
		pluginManager.activatePlugin(pluginDescriptor);
		// Activation runs outside the try, so its failures propagate. Failures fetching the
		// instance or in doInit go to the exception service, and the loop moves on to the next
		// plug-in.
		try {
			initPlugin(pluginDescriptor, pluginDescriptor.getPluginInstance());
		} catch (Throwable t) {
			application.getExceptionService()
					.handleException(
							"Error during plugin initialization, id='"
							+ pluginDescriptor.getId() + "', reason : ", t);
		}
	}

	private static void initPlugin(PluginDescriptor pluginDescriptor, Plugin plugin) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Initialize plugin '%s'", pluginDescriptor.getTitle());
		}
		// Plug-ins not extending AbstractPlugin get no init callback, only the debug line.
		if (plugin instanceof AbstractPlugin) {
			((AbstractPlugin) plugin).doInit();
		}
	}

	/**
	 * init plugins
	 */
	protected void initPlugins(
			Collection<AbstractPluginDescriptor> startupPlugins) {
		// Send progress
		sendMessage(I18N_INITIALIZE_PLUGINS);
		// Spreads 10 progress units over the plug-ins, starting at PROGRESS_LOAD_PLUGINS_MAX. With
		// 4 plug-ins the step is 2.5, so offsets 0, 2.5, 5 and 7.5 are added and each result is
		// cut to int. An empty collection gives an infinite step, but the loop never runs, so
		// nothing is sent.
		double step = ((double) 10) / startupPlugins.size();
		double position = ApplicationImpl.PROGRESS_LOAD_PLUGINS_MAX;
		// initialize plugins
		for (AbstractPluginDescriptor pluginDescriptor : startupPlugins) {
			sendProgress((int) position);
			initPlugin(pluginDescriptor);
			position += step;
		}
	}

	/**
	 * Post init one plugin
	 *
	 * @param pluginDescriptor
	 */
	private void postInitPlugin(AbstractPluginDescriptor pluginDescriptor) {
		try {
			postInitPlugin(pluginDescriptor, pluginDescriptor.getPluginInstance());
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin post initialization, id='"
					+ pluginDescriptor.getId() + "', reason : ", t);
		}
	}

	private static void postInitPlugin(PluginDescriptor pluginDescriptor, Plugin plugin) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Post initialize plugin '%s'", pluginDescriptor.getTitle());
		}
		if (plugin instanceof AbstractPlugin) {
			((AbstractPlugin) plugin).doPostInit();
		}
	}

	/**
	 * post init plugins
	 */
	private void postInitPlugins(
			Collection<AbstractPluginDescriptor> startupPlugins) {
		// Reuses the initialize-plugins message key; progress spans 5 units, starting at
		// PROGRESS_INIT_PLUGINS_MAX.
		sendMessage(I18N_INITIALIZE_PLUGINS);
		double step = ((double) 5) / startupPlugins.size();
		double position = ApplicationImpl.PROGRESS_INIT_PLUGINS_MAX;
		// initialize plugins
		for (AbstractPluginDescriptor pluginDescriptor : startupPlugins) {
			sendProgress((int) position);
			postInitPlugin(pluginDescriptor);
			position += step;
		}
		// annotation service no longer waits until ready
		AnnotationServiceImpl annotationService = (AnnotationServiceImpl) AnnotationService
				.getInstance();
		// The annotation service stops waiting until ready only after every plug-in's post-init.
		// The cast requires the singleton to be an AbstractPluginDescriptor-free
		// AnnotationServiceImpl instance, or it throws.
		annotationService.setWaitUntilReady(false);
	}

	/**
	 * initialize UI for a plug-in.
	 *
	 * @param pluginDescriptor
	 */
	private void initUIPlugin(AbstractPluginDescriptor pluginDescriptor) {
		try {
			initUIPlugin(application, pluginDescriptor,
					pluginDescriptor.getPluginInstance());
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin UI initialization, id='"
					+ pluginDescriptor.getId() + "', reason : ", t);
		}
	}

	private static void initUIPlugin(Application application, PluginDescriptor pluginDescriptor, Plugin plugin) {
		if (plugin instanceof AbstractUIPlugin) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Initialize plugin UI ''%s'", pluginDescriptor.getTitle());
			}
			try {
				InitUIRunnable runnable = new InitUIRunnable(application, plugin, true);
				// invokeAndWait blocks until initUI finishes on the Swing event thread, and Swing
				// refuses this call from the event thread itself. A throwable stored by the
				// runnable, or any invokeAndWait failure, goes through
				// ExceptionUtilities.throwUndeclaredThrowableException and reaches the instance
				// wrapper's handler.
				SwingUtilities.invokeAndWait(runnable);
				if (runnable.getThrowable() != null) {
					throw runnable.getThrowable();
				}
			} catch (Throwable throwable) {
				ExceptionUtilities.throwUndeclaredThrowableException(throwable);
			}
		}
	}

	/**
	 * Initialize UI for plugins
	 */
	private void initUIPlugins(
			Collection<AbstractPluginDescriptor> startupPlugins) {
		sendMessage(I18N_INITIALIZE_UI);
		double step = ((double) 5) / startupPlugins.size();
		// Spans 5 units from PROGRESS_POST_INIT_PLUGINS_MAX; with 2 plug-ins the step is 2.5,
		// giving offsets 0 and 2.5.
		double position = ApplicationImpl.PROGRESS_POST_INIT_PLUGINS_MAX;
		for (AbstractPluginDescriptor pluginDescriptor : startupPlugins) {
			sendProgress((int) position);
			initUIPlugin(pluginDescriptor);
			position += step;
		}
	}

	/**
	 * post initialize UI for a plug-in.
	 *
	 * @param pluginDescriptor
	 */
	private void postInitUIPlugin(AbstractPluginDescriptor pluginDescriptor) {
		try {
			postInitUIPlugin(application, pluginDescriptor,
					pluginDescriptor.getPluginInstance());
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin UI post initialization, id='"
					+ pluginDescriptor.getId() + "', reason : ", t);
		}
	}

	private static void postInitUIPlugin(Application application, PluginDescriptor pluginDescriptor, Plugin plugin) {
		if (plugin instanceof AbstractUIPlugin) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Post initialize plugin UI '%s'", pluginDescriptor.getTitle());
			}
			try {
				// Same path as UI init, except init=false makes the runnable call postInitUI.
				InitUIRunnable runnable = new InitUIRunnable(application, plugin, false);
				SwingUtilities.invokeAndWait(runnable);
				if (runnable.getThrowable() != null) {
					throw runnable.getThrowable();
				}
			} catch (Throwable throwable) {
				ExceptionUtilities.throwUndeclaredThrowableException(throwable);
			}
		}
	}

	/**
	 * post initialize plugins UI
	 */
	private void postInitUIPlugins(
			Collection<AbstractPluginDescriptor> startupPlugins) {
		double step = ((double) 5) / startupPlugins.size();
		// Starts at 85 and sends no message first; with 5 plug-ins the step is 1, so progress runs
		// 85, 86, 87, 88, 89.
		double position = 85;
		for (AbstractPluginDescriptor pluginDescriptor : startupPlugins) {
			sendProgress((int) position);
			postInitUIPlugin(pluginDescriptor);
			position += step;
		}
	}

	/**
	 * start a plugin
	 *
	 * @param pluginDescriptor
	 */
	private void startPlugin(AbstractPluginDescriptor pluginDescriptor) {
		try {
			startPlugin(pluginDescriptor, pluginDescriptor.getPluginInstance());
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin start, id='" + pluginDescriptor.getId()
					+ "', reason : ", t);
		}
	}

	private static void startPlugin(PluginDescriptor pluginDescriptor, Plugin plugin) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Start plugin '%s'", pluginDescriptor.getTitle());
		}
		if (plugin instanceof AbstractPlugin) {
			((AbstractPlugin) plugin).start();
		}
	}

	/**
	 * Start plugins
	 */
	private void startPlugins(
			Collection<AbstractPluginDescriptor> startupPlugins) {
		sendMessage(I18N_START_PLUGINS);
		double step = ((double) 5) / startupPlugins.size();
		// Spans 5 units from PROGRESS_POSTINIT_UI_PLUGINS_MAX; doLoadPlugins fires
		// PLUGINS_STARTING before this call and PLUGINS_STARTED after it.
		double position = ApplicationImpl.PROGRESS_POSTINIT_UI_PLUGINS_MAX;
		for (AbstractPluginDescriptor pluginDescriptor : startupPlugins) {
			sendProgress((int) position);
			startPlugin(pluginDescriptor);
			position += step;
		}
	}

	/**
	 * Stop an plugin
	 */
	private void stopPlugin(Plugin plugin) {

		// Goes back through the plug-in's descriptor, which must be an AbstractPluginDescriptor,
		// and stops the instance that descriptor holds.
		AbstractPluginDescriptor pluginDescriptor = (AbstractPluginDescriptor) plugin
				.getPluginDescriptor();
		stopPlugin(pluginDescriptor, pluginDescriptor.getPluginInstance());
	}

	/**
	 * Stop an plugin
	 */
	private void stopPlugin(PluginDescriptor pluginDescriptor, Plugin plugin) {

		// Any failure, including one thrown by stop, goes to the exception service, so the
		// remaining plug-ins are still stopped.
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Stop plugin '%s'", pluginDescriptor.getTitle());
			}
			if (plugin instanceof AbstractPlugin) {
				((AbstractPlugin) plugin).stop();
			}
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin stop, id='" + pluginDescriptor.getId()
					+ "', reason : ", t);
		}
	}

	/**
	 * Stop plugins
	 */
	private void stopPlugins(Collection<Plugin> plugins) {
		// An empty collection sends neither the message nor the stopping events.
		if (plugins.size() == 0) {
			return;
		}
		sendMessage(I18N_STOP_PLUGINS);
		// Progress climbs from 50 across 50 units; with 2 plug-ins it sends 50, then 75.
		double step = ((double) 50) / plugins.size();
		double position = 50;
		application.fireEvent(new ApplicationEvent(application,
				ApplicationEvent.Type.PLUGINS_STOPING));
		try {
			for (Plugin plugin : plugins) {
				sendProgress((int) position);
				stopPlugin(plugin);
				position += step;
			}
		} finally {
			// Fired from finally, so it is sent even if a progress event or descriptor lookup
			// throws mid-loop.
			application.fireEvent(new ApplicationEvent(application,
					ApplicationEvent.Type.PLUGINS_STOPPED));
		}
	}

	/**
	 * release an plugin
	 *
	 * @param plugin
	 */
	private void releasePlugin(Plugin plugin) {
		AbstractPluginDescriptor pluginDescriptor = (AbstractPluginDescriptor) plugin
				.getPluginDescriptor();
		releasePlugin(pluginDescriptor, pluginDescriptor.getPluginInstance());
	}

	/**
	 * release an plugin
	 *
	 * @param plugin
	 */
	private void releasePlugin(PluginDescriptor pluginDescriptor, Plugin plugin) {

		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Release plugin '%s'", pluginDescriptor.getTitle());
			}
			if (plugin instanceof AbstractPlugin) {
				((AbstractPlugin) plugin).release();
			}
		} catch (Throwable t) {
			application.getExceptionService().handleException(
					"Error during plugin release, id='" + pluginDescriptor.getId()
					+ "', reason : ", t);
		}
	}

	/**
	 * Release plugins
	 */
	private void releasePlugins(Collection<Plugin> plugins) {
		if (plugins.size() == 0) {
			return;
		}
		sendMessage(I18N_RELEASE_PLUGINS);
		double step = ((double) 50) / plugins.size();
		// Progress counts down from 100; with 4 plug-ins the step is 12.5, and after truncation
		// the values sent are 100, 87, 75, 62.
		double position = 100;
		application.fireEvent(new ApplicationEvent(application,
				ApplicationEvent.Type.PLUGINS_RELEASING));
		try {
			for (Plugin plugin : plugins) {
				sendProgress((int) position);
				releasePlugin(plugin);
				position -= step;
			}
		} finally {
			application.fireEvent(new ApplicationEvent(application,
					ApplicationEvent.Type.PLUGINS_RELEASED));
		}
	}

	/**
	 * Sleep 100 ms
	 */
	private void sleep() {
		// Pauses 100 ms between phases so each progress step stays on screen long enough to be
		// seen; an interrupt cuts the pause short and stays set for the caller.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * internal class to run init UI in AWT and report errors
	 */
	static class InitUIRunnable implements Runnable {

		/**
		 * throwable is written on the event thread and read by the caller once invokeAndWait
		 * returns; init selects initUI over postInitUI.
		 */
		private Application application;
		private Plugin plugin;
		private Throwable throwable;
		private boolean init;

		public InitUIRunnable(Application application, Plugin plugin, boolean init) {
			this.application = application;
			this.plugin = plugin;
			this.init = init;
		}

		@Override
		public void run() {
			try {
				// Binds the application to ApplicationContext on the event thread before the
				// plug-in callback. The casts below assume an AbstractUIPlugin, which both static
				// callers check first.
				ApplicationContext.setApplication(application);
				if (init) {
					((AbstractUIPlugin) plugin).initUI();
				} else {
					((AbstractUIPlugin) plugin).postInitUI();
				}
			} catch (Throwable t) {
				// Storing the throwable lets the caller rethrow the original rather than the
				// InvocationTargetException that invokeAndWait raises for an exception escaping
				// run.
				throwable = t;
			}
		}

		public Throwable getThrowable() {
			return throwable;
		}
	}
}
