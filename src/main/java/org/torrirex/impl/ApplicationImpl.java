/*
 * Runs the application lifecycle on top of AbstractApplication. It loads the application and
 * module descriptors, then doPostInitialize builds the dependency manager and plugin manager and
 * passes the dependency URIs of the application and of each module descriptor to the dependency
 * manager. doStart loads plugins according to the stage: in PRODUCTION on a background loader
 * thread with a JVM shutdown hook, in DEVELOPMENT on the calling thread, and in any other stage it
 * only fires STARTED. Modules and module instances live in two concurrent maps keyed by id, and
 * restart only asks listeners, through the payload of a RESTART event, whether a restart is
 * possible.
 */
package org.torrirex.impl;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.Environment;
import org.torrirex.Module;
import org.torrirex.Stage;
import org.torrirex.configuration.Configuration;
import org.torrirex.configuration.ConfigurationException;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.dependency.impl.DependencyManagerImpl;
import org.torrirex.exception.ApplicationInternalError;
import org.torrirex.exception.InitializationException;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.plugin.AbstractPluginManager;
import org.torrirex.plugin.AbstractPluginRegistry;
import org.torrirex.plugin.PluginManager;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.ThreadUtilities;

public final class ApplicationImpl extends AbstractApplication
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(ApplicationImpl.class);

	public static final String APPLICATION_LOGGING_LOADER_ID = "application";
	public static final String APPLICATION_LOGGING_ERROR_ID = "application_error";

	public static final String APPLICATION_LOGGING_WEB_ID = "application_web";

	public static final String APPLICATION_LOGGING_EXTENSION = ".log";

	// Splash progress
	public static final int SPLASH_PROGRES_MIN = 1;
	/**
	 * The splash bar runs on a 1 to 100 scale, and the PROGRESS_* maxima below are cumulative end
	 * points of successive startup phases: loading plugins spans 5 to 70 (65 points), init ends at
	 * 80, post-init at 85, UI init at 90, UI post-init at 95 and start at 100.
	 */
	public static final int SPLASH_PROGRES_MAX = 100;
	public static final int PROGRESS_LOAD_PLUGINS_MIN = 5;
	public static final int PROGRESS_LOAD_PLUGINS_MAX = 70;
	public static final int PROGRESS_INIT_PLUGINS_MAX = 80;
	public static final int PROGRESS_POST_INIT_PLUGINS_MAX = 85;
	public static final int PROGRESS_INIT_UI_PLUGINS_MAX = 90;
	public static final int PROGRESS_POSTINIT_UI_PLUGINS_MAX = 95;
	public static final int PROGRESS_START_PLUGINS_MAX = 100;
	// Release progress
	public static final int PROGRESS_STOP_PLUGINS = 0;
	/**
	 * Release progress is split in half: stopping plugins starts at 0, and releasing them runs
	 * from 50 up to 100.
	 */
	public static final int PROGRESS_RELEASE_PLUGINS = 50;
	public static final int PROGRESS_RELEASE_PLUGINS_MAX = 100;

	public static final String ACTIVE_MODULE_ATTR = "$APPLICATION_ACTIVE_MODULE$";

	/**
	 * Both maps are keyed by id, and the lookups below throw ConfigurationException for an unknown
	 * id instead of returning null.
	 */
	protected final Map<String, Module.Instance> moduleInstances = CollectionUtilities.newConcurrentMap();
	protected final Map<String, Module> modules = CollectionUtilities.newConcurrentMap();

	/**
	 * Created with the application but registered as a shutdown hook only by doStart in
	 * PRODUCTION; because the same Thread object is registered each time, a second PRODUCTION
	 * doStart would make Runtime.addShutdownHook throw IllegalArgumentException.
	 */
	private ApplicationShutdownThread shutdownThread = new ApplicationShutdownThread();

	/**
	 * Both managers stay null until doPostInitialize runs, so getPluginManager,
	 * getDependencyManager, loadPlugin, doStart and doStop need post-initialization to have
	 * happened first.
	 */
	protected PluginManagerImpl pluginManager;
	protected DependencyManagerImpl dependendencyManager;

	public ApplicationImpl(Environment environment, Configuration configuration)
	{
		super(environment, configuration);
	}

	public ApplicationImpl(Environment environment, Stage stage, Configuration configuration)
	{
		super(environment, stage, configuration);
	}

	public Collection<ApplicationDescriptor.Repository> getRepositories()
	{
		return applicationDescriptor.getRepositories();
	}

	public Locale getDefaultLocale()
	{
		return applicationDescriptor.getDefaultLocale();
	}

	public Collection<Locale> getLocales()
	{
		return applicationDescriptor.getLocales();
	}

	public Collection<Module.Instance> getModuleInstances()
	{
		// A read-only view over the live map values, so module instances added later still show up
		// through it.
		return Collections.unmodifiableCollection(moduleInstances.values());
	}

	public Module.Instance getModuleInstance(String id)
	{
		Module.Instance instance = moduleInstances.get(id);
		if (instance == null)
			throw new ConfigurationException("A module instance with id " + id + " does not exists.");
		return instance;
	}

	public Collection<Module> getModules()
	{
		// Returns the map's live values view directly, without the read-only wrapper used for
		// module instances.
		return modules.values();
	}

	public Module getModule(String id)
	{
		Module applicationModule = modules.get(id);
		if (applicationModule == null)
			throw new ConfigurationException("A module with id " + id + " is not registered.");
		return applicationModule;
	}

	public void addModule(Module module)
	{
		// A repeated id is rejected, so an earlier registration is never silently replaced.
		if (modules.containsKey(module.getId()))
			throw new ConfigurationException("A module with id " + module.getId() + " is already registered.");
		modules.put(module.getId(), module);
	}

	@Override
	protected void doInitialize()
	{
		// do nothing
	}

	@Override
	protected void doPostInitialize()
	{
		// The dependency manager must exist before loadPluginDescriptors, which hands it the URIs.
		dependendencyManager = new DependencyManagerImpl(this);
		pluginManager = new PluginManagerImpl(this);
		loadPluginDescriptors();
	}

	public void loadPlugin(String pluginId) throws IOException
	{
		pluginManager.loadPlugin(pluginId);
	}

	@Override
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}


	@Override
	public DependencyManager getDependencyManager()
	{
		return dependendencyManager;
	}


	protected void loadPluginDescriptors()
	{
		// Collects URIs in order: application-level entries first, then each module descriptor's
		// entries; entries repeated across descriptors are kept and passed on together in one
		// call.
		List<String> pluginDependencyDescriptorURIs = new ArrayList<String>();
		pluginDependencyDescriptorURIs.addAll(applicationDescriptor.getDependencies());
		for (ApplicationModuleDescriptor applicationModuleDescriptor : applicationModuleDescriptors)
		{
			pluginDependencyDescriptorURIs.addAll(applicationModuleDescriptor.getDependencies());
		}
		dependendencyManager.loadDependencyDescriptors(pluginDependencyDescriptorURIs);
	}

	/**
	 * Loads the application descriptor.
	 */
	@Override
	protected void loadDescriptor()
	{
		try
		{
			// Any failure, checked or unchecked, is rethrown as InitializationException, which
			// ends initialization.
			applicationDescriptor = new ApplicationDescriptorsLoader(this).getApplicationDescriptor();
		}
		catch(Exception e)
		{
			throw new InitializationException(e);
		}
	}

	/**
	 * Loads the module descriptors and the default module descriptor.
	 */
	@Override
	protected void loadModuleDescriptors()
	{
		try
		{
			// A fresh loader is used here, and failures while reading module descriptors are
			// wrapped in ApplicationInternalError rather than InitializationException.
			ApplicationDescriptorsLoader descriptorsLoader = new ApplicationDescriptorsLoader(this);

			applicationModuleDescriptors = descriptorsLoader.getApplicationModuleDescriptors();
			defaultApplicationModuleDescriptor = descriptorsLoader.getDefaultApplicationModuleDescriptors();
		}
		catch(Exception e)
		{
			throw new ApplicationInternalError(e);
		}
	}

	@Override
	protected final void initConfiguration()
	{
		// Needs the application descriptor to be loaded already, since the storage file is derived
		// from its settings file.
		getConfiguration().setStorageFile(getConfigurationFile(getApplicationDescriptor().getSettingsFile()));
	}

	/*===============================================================
		 METHODS: public application methods
	  ===============================================================*/

	protected void internalStartUp()
	{
	}

	public Container getTopContainer()
	{
		// getContainer must return an AWT Component or the cast throws ClassCastException;
		// SwingUtilities.getRoot then walks up the parents to the enclosing Window or applet, and
		// returns null when there is none.
		Component container = (Component)getContainer();

		return (Container)SwingUtilities.getRoot(container);
	}
	
	/*===============================================================
	     METHODS: protected methods of application lifecycle.
	  ===============================================================*/

	@Override
	protected void doStart()
	{
		// Only PRODUCTION loads plugins off the calling thread, so doStart returns before loading
		// has finished.
		if (getStage() == Stage.PRODUCTION)
		{
			// Add as shutdown hook
			Runtime.getRuntime().addShutdownHook(shutdownThread);
			// Created thread used to load plugins
			Thread loadThread = new Thread(ThreadUtilities.getDefaultThreadGroup(),
				new LoaderWork(), "Application Loader");
			// MIN_PRIORITY + 2 gives priority 3 on Java's 1 to 10 scale, so loading yields to
			// normal-priority threads.
			loadThread.setPriority(Thread.MIN_PRIORITY + 2);
			// Non-daemon, so the JVM stays alive while plugins are still loading, even after other
			// threads end.
			loadThread.setDaemon(false);

			loadThread.start();
		}
		else if (getStage() == Stage.DEVELOPMENT)
		{
			// Loading happens synchronously here, so doStart returns only after it finishes, and
			// exceptions reach the caller instead of the exception service.
			pluginManager.loadPlugins();
		}
		else
		{
			// Any other stage loads no plugins here and only announces STARTED.
			fireEvent(ApplicationEvent.Type.STARTED);
		}
	}

	/**
	 * Stops all plugins, unless Aurora stage is {@link Stage#DEPLOY}.
	 */
	@Override
	public final void doStop()
	{
		// In DEPLOY, plugins are not stopped at all.
		if(getStage() != Stage.DEPLOY)
		{
			pluginManager.stopPlugins();
		}
	}

	@Override
	public final boolean restart()
	{
		// Returns true only when the application can stop and a listener set the RESTART event
		// payload to Boolean.TRUE; a null or false payload is logged as unsupported. The method
		// itself stops or restarts nothing, so the caller must act on the result.
		if(canStop())
		{
			ApplicationEvent event = new ApplicationEvent(this, ApplicationEvent.Type.RESTART);
			fireEvent(event);
			Boolean canRestartThirdParty = (Boolean)event.getPayload();

			if((canRestartThirdParty != null) && canRestartThirdParty)
			{
				LOGGER.info("Application will be restarted.");
				return true;
			}
			else
			{
				LOGGER.error("Application doesn't support restarting");
			}
		}
		else
		{
			LOGGER.info("Application cannot be restarted at this time.");
		}

		return false;
	}


	/**
	 * LoadTask used to load plugins in a background thread.
	 */
	class LoaderWork implements Runnable
	{
		@Override
		public void run()
		{
			// Publishes the application to ApplicationContext from this thread before any plugin
			// code runs.
			ApplicationContext.setApplication(ApplicationImpl.this);

			synchronized (STARTUP_LOCK)
			{
				// The check runs under STARTUP_LOCK, so a load that begins after shutdown has
				// started is skipped; the lock is released before loading, so a stop requested
				// later does not interrupt plugin loading.
				if ((isStopping()) || isStopped())
					return; // Locked during shutdown
			}


			try
			{
					pluginManager.loadPlugins();
			}
			catch (Throwable throwable)
			{
				// Any Throwable, Errors included, is passed to the exception service, so a loading
				// failure is reported instead of ending the thread unreported.
				getExceptionService().handleException("Error in application loading thread", throwable);
			}
		}
	}


	/**
	 * Thread used as shutdown hook. This thread is used in {@link Stage#PRODUCTION}
	 * and it is associated with runtime as shutdown hook.
	 */
	class ApplicationShutdownThread extends Thread
	{
		public ApplicationShutdownThread()
		{
			setName("Shutdown Thread");
		}

		@Override
		public void run()
		{
			synchronized (STARTUP_LOCK)
			{
				// Skips the stop when the application is already stopping or stopped, so an
				// explicit stop followed by JVM exit does not stop twice.
				if ((isStopping()) || isStopped())
					return; // Locked during shutdown
			}

			ApplicationImpl.this.stop();
		}
	}

	/**
	 * Implementation of {@link PluginManager} used by {@link ApplicationImpl}
	 */
	static class PluginManagerImpl extends AbstractPluginManager
	{
		PluginManagerImpl(AbstractApplication application)
		{
			// Each plugin manager gets its own new registry.
			super(application, new PluginRegistryImpl());
		}


		/**
		 * These overrides only delegate to super; declaring them in this package makes the
		 * protected methods callable from ApplicationImpl, which is not a subclass of
		 * AbstractPluginManager.
		 */
		@Override
		protected void stopPlugins()
		{
			super.stopPlugins();
		}


		@Override
		protected void loadPlugins()
		{
			super.loadPlugins();
		}
	}

	/**
	 * Implementation of {@link org.torrirex.plugin.PluginRegistry} used by {@link ApplicationImpl}.
	 */
	static class PluginRegistryImpl extends AbstractPluginRegistry
	{
	}
}
