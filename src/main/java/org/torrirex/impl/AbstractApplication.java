/*
 * Runs the lifecycle shared by application variants: start sets up core services, logging, the
 * descriptor, identity, folders, configuration and session in a fixed order under STARTUP_LOCK,
 * then hands off to the subclass hooks, and stop asks listeners for permission before calling
 * doStop and firing STOPED. Subclasses supply descriptor loading and the doInitialize,
 * doPostInitialize, doStart and doStop steps. Folder locations are resolved lazily from
 * configuration keys, with defaults mostly under the storage folder, and each result is cached in
 * a field. Events reach listeners in the order they were added, beginning with the services loader
 * added by the constructor.
 */
package org.torrirex.impl;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.Environment;
import org.torrirex.Session;
import org.torrirex.Stage;
import org.torrirex.annotation.AnnotationServiceImpl;
import org.torrirex.client.ClientSessionImpl;
import org.torrirex.configuration.Configuration;
import org.torrirex.event.EventServiceImpl;
import org.torrirex.exception.ApplicationRuntimeException;
import org.torrirex.exception.ExceptionServiceImpl;
import org.torrirex.exception.InitializationException;
import org.torrirex.failure.FailureServiceImpl;
import org.torrirex.i18n.I18nServiceImpl;
import org.torrirex.impl.service.MBeanServiceImpl;
import org.torrirex.impl.service.RuleSetServiceImpl;
import org.torrirex.logging.Level;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.logging.impl.DefaultLoggerProvider;
import org.torrirex.logging.impl.FileAppender;
import org.torrirex.monitor.MonitorServiceImpl;
import org.torrirex.proxy.ProxyServiceImpl;
import org.torrirex.resource.FileResourceLocator;
import org.torrirex.resource.ResourceServiceImpl;
import org.torrirex.server.RequestServiceImpl;
import org.torrirex.server.ServerSessionImpl;
import org.torrirex.service.Service;
import org.torrirex.service.ServiceListener;
import org.torrirex.service.ServiceManager;
import org.torrirex.service.ServicesLoader;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.InetAddressUtilities;
import org.torrirex.utilities.PlatformUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.TimeUtilities;
import org.torrirex.worker.WorkerServiceImpl;

public abstract class AbstractApplication implements Application {
	protected static final Logger LOGGER = LoggerFactory.getLogger(Application.class);
	/**
	 * Guards the stopped, started and stopping flags; start and stop hold it for their whole run,
	 * so a stop issued during a start waits until the start has finished.
	 */
	protected final Object STARTUP_LOCK = new Object();
	private final Environment environment;
	private final Stage stage;
	private final Configuration configuration;
	/**
	 * stopped begins true so that the first start is accepted; start rejects any call made while
	 * stopped is false.
	 */
	private boolean stopped = true, started, stopping;
	private String instanceId;
	private Object container;
	private String storageFolderName;
	private File homeFolder;
	private File storageFolder;
	private File dataFolder;
	private File cacheFolder;
	private File configurationFolder;
	private File logsFolder;
	private File tmpFolder;
	/**
	 * volatile so that the times written during start and by the internal listener are visible to
	 * threads that read them without holding STARTUP_LOCK.
	 */
	private volatile long startTime, endTime;
	private boolean logInConsole;
	private final ServiceManager serviceManager;
	
	/**
	 * Each event passed to fireEvent goes to these listeners in the order they were added.
	 */
	protected final List<ApplicationEventListener> applicationEventListeners = CollectionUtilities.newConcurrentList();

	/**
	 * A single instance, so the contains check in initialize keeps it from being added twice when
	 * the application is started again after a stop.
	 */
	private final ApplicationEventListener internalApplicationEventListener = new InternalApplicationEventListener();

	protected Session session;
	
	private AnnotationServiceImpl annotationService;
	private ExceptionServiceImpl exceptionService;
	private WorkerServiceImpl workerService;
	private MonitorServiceImpl monitorService;
	private FailureServiceImpl failureService;
	private EventServiceImpl eventService;
	private ResourceServiceImpl resourceService;
	private I18nServiceImpl i18nService;
	private RequestServiceImpl requestService;
	private ProxyServiceImpl proxyService;

	private MBeanServiceImpl mBeanService;
	
	/*
	 * Application lifecycle descriptor
	 */
	private ExpresionEvaluator expresionEvaluator;
	/**
	 * Filled by the subclass in loadDescriptor; getGroupId and getTitle dereference it, so they
	 * work only once start has passed that step.
	 */
	protected ApplicationDescriptor applicationDescriptor;
	protected ApplicationModuleDescriptor defaultApplicationModuleDescriptor;
	protected Collection<ApplicationModuleDescriptor> applicationModuleDescriptors = CollectionUtilities.newList();

	public AbstractApplication(Environment environment, Configuration configuration) {
		this(environment, Stage.DEVELOPMENT, configuration);
	}

	public AbstractApplication(Environment environment, Stage stage, Configuration configuration) {
		ArgumentUtilities.validateIfNotNull(environment, "environment");
		ArgumentUtilities.validateIfNotNull(stage, "stage");
		ArgumentUtilities.validateIfNotNull(configuration, "configuration");

		this.environment = environment;
		this.configuration = configuration;
		// The key is read exactly as spelled; when it is true, DEVELOPMENT replaces whatever stage
		// the caller passed, and because the field is final the stage cannot change afterwards.
		if (configuration.getBoolean("aurora.developmen.stage", false)) {
			stage = Stage.DEVELOPMENT;
			LOGGER.info("Switch application to development stage");
		}
		this.stage = stage;
		this.serviceManager = new ServiceManager();
		
		//add service loader listener
		addApplicationEventListener(new ServicesLoader(this));
	}

	/*
	 * Application descriptor section
	 */
	public ApplicationDescriptor getApplicationDescriptor() {
		return applicationDescriptor;
	}

	public ApplicationModuleDescriptor getDefaultApplicationModuleDescriptor() {
		return defaultApplicationModuleDescriptor;
	}

	public Collection<ApplicationModuleDescriptor> getApplicationModuleDescriptors() {
		// A read-only view rather than a copy, so descriptors added later by loadModuleDescriptors
		// show up in collections already handed out.
		return Collections.unmodifiableCollection(applicationModuleDescriptors);
	}	

	@Override
	public String getInstanceId() {
		return instanceId;
	}

	@Override
	public String getGroupId() {
		// The default is the descriptor id, which also forms the storage folder name in
		// getStorageFolderName.
		return getConfiguration().getString("aurora.group.id", getApplicationDescriptor().getId());
	}

	@Override
	public String getVersion() {
		// Uses the evaluator created in start, so this needs start to have reached that point; an
		// empty result falls back to the current millisecond time in hex (255 ms would give "ff"),
		// so the fallback differs between calls, and a configured aurora.application.version
		// overrides both.
		String version = expresionEvaluator.getValue("${aurora.application.version}");
		if (StringUtilities.isEmpty(version)) {
			version = Long.toHexString(System.currentTimeMillis());
		}
		// we can override version from configuration
		return getConfiguration().getString("aurora.application.version", version);
	}

	@Override
	public String getTitle() {
		return getApplicationDescriptor().getTitle();
	}

	/**
	 * Service methods
	 */
	@Override
	public void registerService(Service service) {
		ArgumentUtilities.validateIfNotNull(service, "service");

		LOGGER.info("Register service " + service.getServiceClass().getName() + ", implementation " + service.getClass().getName());
		serviceManager.registerService(service);
	}

	@Override
	public void unregisterService(Service service) {
		ArgumentUtilities.validateIfNotNull(service, "service");

		LOGGER.info("Unregister service " + service.getServiceClass().getName() + ", implementation " + service.getClass().getName());
		serviceManager.unregisterService(service);
	}

	@Override
	public Service getService(String id) {
		ArgumentUtilities.validateIfNotNull(id, "id");
		return serviceManager.getService(id);
	}

	@Override
	public <T extends Service> T getService(Class<T> serviceClass) {
		ArgumentUtilities.validateIfNotNull(serviceClass, "serviceClass");
		return serviceManager.getService(serviceClass);
	}

	@Override
	public boolean isServiceAvailable(Class<? extends Service> serviceClass) {
		ArgumentUtilities.validateIfNotNull(serviceClass, "serviceClass");
		return serviceManager.isAvailable(serviceClass);
	}

	@Override
	public Collection<Service> getServices() {
		return serviceManager.getServices();
	}

	@Override
	public void addServiceListener(ServiceListener listner) {
		serviceManager.addServiceListener(listner);
	}

	@Override
	public void removeServiceListener(ServiceListener listner) {
		serviceManager.removeServiceListener(listner);
	}

	@Override
	public boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	public ExpresionEvaluator getEvaluator() {
		return expresionEvaluator;
	}

	/**
	 * Start/stop application methods
	 */

	protected abstract void doStart();

	protected abstract void doStop();

	@Override
	public final void start() {
		// The whole startup runs under the lock, so the flag checks and updates cannot interleave
		// with stop or with another start.
		synchronized (STARTUP_LOCK) {
			startTime = System.currentTimeMillis();			
			// Any state other than fully stopped is rejected, including a previous start whose
			// doStart threw.
			if (!stopped) {
				throw new InitializationException("Application was not started");
			}
			stopping = false;
			stopped = false;
			// Initialization must finish before the evaluator is built and before doStart runs,
			// because the evaluator is constructed from this fully initialized application.
			initialize();
			postInitialize();
			// initialize evaluator
			this.expresionEvaluator = new ExpresionEvaluator(this);
			// The application is published in ApplicationContext only while doStart runs, and the
			// finally block clears it even if doStart throws.
			ApplicationContext.setApplication(this);
			try {
				doStart();
			} finally {
				ApplicationContext.reset();
			}
			// Reached only when doStart returns normally; if it throws, started stays false while
			// stopped is already false, so only stop can bring the application back to a startable
			// state.
			started = true;
			LOGGER.info("Application started...");
		}
	}

	@Override
	public final boolean stop() {
		synchronized (STARTUP_LOCK) {
			// A stop on an already stopped application throws instead of returning false.
			if (stopped) {
				throw new InitializationException("Application was not started");
			}
			// A refusal returns false and leaves every flag unchanged, so the caller may try again
			// later.
			if (!canStop()) {
				LOGGER.info("Application cannot be stopped at this time.");
				return false;
			}
			LOGGER.info("Stopping application...");
			ApplicationContext.setApplication(this);
			// stopping is not cleared when stop ends, so isStopping keeps returning true until the
			// next start resets it.
			stopping = true;
			try {
				try {
					// STOPED is fired only if doStop returns normally, and cleanup runs only after
					// the event; whatever happens, the inner finally marks the application
					// stopped.
					doStop();
					fireEvent(ApplicationEvent.Type.STOPED);
					checkCleanupOnExit();
				} finally {
					stopped = true;
					started = false;
				}
			} finally {
				ApplicationContext.reset();
				LOGGER.info("Application stopped...");
			}
		}
		return true;
	}

	@Override
	public final boolean canStop() {
		// Development stage always allows stopping without consulting listeners.
		if (getStage() == Stage.DEVELOPMENT) {
			return true;
		}
		// Listeners veto by putting a Boolean into the event payload; with no payload set the
		// answer is yes, so only an explicit Boolean.FALSE returns false.
		ApplicationEvent event = new ApplicationEvent(this, ApplicationEvent.Type.CAN_STOP);
		fireEvent(event);
		Boolean canClose = (Boolean) event.getPayload();
		return canClose == null || canClose;
	}

	@Override
	public final boolean isStopping() {
		synchronized (STARTUP_LOCK) {
			return stopping;
		}
	}

	@Override
	public boolean isStopped() {
		synchronized (STARTUP_LOCK) {
			return stopped;
		}
	}

	@Override
	public boolean isStarted() {
		synchronized (STARTUP_LOCK) {
			return started;
		}
	}

	/**
	 * Internal methods, initialization and lifecycle
	 */
	private void initialize() {
		// add internal event listener
		if (!applicationEventListeners.contains(internalApplicationEventListener)) {
			addApplicationEventListener(internalApplicationEventListener);
		}

		// The steps depend on their order: the descriptor must be loaded before initializeFolders
		// because the storage folder name comes from getGroupId, which defaults to the descriptor
		// id; core services must exist before initializeFolders registers the temporary locator
		// with resourceService; postInitializeCoreServices needs the storage folder. doInitialize
		// runs before logging is configured.
		doInitialize();

		// initialize logging
		initLogging();

		// initialize core services
		initializeCoreServices();

		// load application descriptor
		loadDescriptor();

		// initialize ID
		initializeId();

		// Initialize application folders
		initializeFolders();

		// initialize application configuration services
		initConfiguration();

		// populate services and contexts with core services
		postInitializeCoreServices();

		// initialize session
		initializeSession();

		// initialize JMX
		initMBeanServer();
		
		// load module descriptors
		loadModuleDescriptors();
	}

	private void postInitialize() {
		doPostInitialize();
	}

	protected abstract void doInitialize();

	protected abstract void doPostInitialize();

	protected abstract void loadDescriptor();

	protected abstract void loadModuleDescriptors();

	/*
	 * Application configuration and folder section
	 */
	protected void initConfiguration() {
	}

	/**
	 * getStorageFolder reads the storageFolderName field directly instead of its getter, so the
	 * name must be computed first or the default storage path would be built from null.
	 */
	protected final void initializeFolders() {
		// evaluate storage name to prevent side effect in the initialization
		// code
		getStorageFolderName();

		// home, logs, configuration, storage and data folders
		getStorageFolder();
		// Each getter caches its folder on first call, so calling them here fixes every location
		// before the rest of startup and before the log lines below print them.
		getHomeFolder();
		getConfigurationFolder();
		getLogsFolder();
		getDataFolder();

		// use the application temporary folder as the global temporary folder
		FileUtilities.setTemporaryFolder(getTemporaryFolder());
		// The temporary folder is also exposed through the resource service under the
		// TEMPORARY_SCHEME scheme.
		resourceService.registerLocator(new FileResourceLocator(ResourceServiceImpl.TEMPORARY_SCHEME, getTemporaryFolder()));

		// The whole configuration is written to the log through its toString.
		LOGGER.info("Application startup parameters : '" + configuration.toString() + "'");
		LOGGER.info("Application folders : ");
		LOGGER.info("  - home folder : " + getHomeFolder());
		LOGGER.info("  - logs folder : " + getLogsFolder());
		LOGGER.info("  - configuration folder : " + getConfigurationFolder());
		LOGGER.info("  - storage folder : " + getStorageFolder());
		LOGGER.info("  - data folder : " + getDataFolder());
		LOGGER.info("  - temporary folder : " + getTemporaryFolder());
	}

	protected String getStorageFolderName() {
		if (storageFolderName == null) {
			// Example: group id "shop" gives ".shop", and ".shop-server" in a server environment;
			// the result is cached, so later changes to the group id have no effect.
			storageFolderName = "." + getGroupId();
			if (environment.contains(Environment.Type.SERVER)) {
				storageFolderName += "-server";
			}
		}
		return storageFolderName;
	}

	/*
	 * Events methods
	 */
	protected long getStartTime() {
		return startTime;
	}

	public final void fireEvent(ApplicationEvent.Type type) {
		fireEvent(new ApplicationEvent(this, type));
	}

	public final void fireEvent(ApplicationEvent event) {
		// A listener that throws stops delivery to the listeners after it and propagates to the
		// caller of fireEvent.
		for (ApplicationEventListener applicationEventListener : applicationEventListeners) {
			applicationEventListener.handleEvent(event);
		}
	}

	private void initializeCoreServices() {
		// Created first but registered near the end of the list; the field keeps it reachable for
		// getMBeanServer.
		mBeanService = new MBeanServiceImpl();

		// create core services
		registerService(monitorService = new MonitorServiceImpl());
		registerService(annotationService = new AnnotationServiceImpl());
		registerService(exceptionService = new ExceptionServiceImpl());
		registerService(workerService = new WorkerServiceImpl(this));
		registerService(failureService = new FailureServiceImpl());
		registerService(eventService = new EventServiceImpl());
		registerService(resourceService = new ResourceServiceImpl(this));
		registerService(i18nService = new I18nServiceImpl());
		// Registered only in server environments; getRequestService throws elsewhere instead of
		// returning null.
		if (isServerEnvironment()) {
			registerService(requestService = new RequestServiceImpl());
		}
		// Not kept in a field, so it can be reached only through getService.
		registerService(new RuleSetServiceImpl(this));
		registerService(mBeanService);

		// register proxy with the final implementation
		registerService(proxyService = new ProxyServiceImpl());
	}

	private void postInitializeCoreServices() {
		// setup monitor storage folder in the storage path
		File monitorStorage = getConfiguration().getFile("aurora.monitors.folder", getStorageFile("monitors"));
		// The default storage/monitors folder goes through getStorageFile even when
		// aurora.monitors.folder is set, because Java evaluates arguments before the call.
		LOGGER.info("Monitors storage folder : " + monitorStorage);
		monitorService.setStorageFolder(monitorStorage);
	}

	/*
	 * MBean section
	 */
	private void initMBeanServer() {
	}

	/*
	 * Session and container section
	 */
	@Override
	public final Session getSession() {
		return session;
	}

	@Override
	public final Object getContainer() {
		return container;
	}

	/**
	 * setTitle casts this value to Component, so any non-null container must be an AWT component.
	 */
	public final void setContainer(Object container) {
		this.container = container;
	}

	@Override
	public boolean isLogInConsole() {
		return logInConsole;
	}

	/*
	 * Logging section
	 */
	protected void initLogging() {

		// determine if the log will be done on the console
		if (configuration.containsName("aurora.log.console")) {
			// An explicit aurora.log.console setting wins; otherwise console logging is on in
			// every stage except DEVELOPMENT.
			logInConsole = configuration.getBoolean("aurora.log.console", false);
		} else {
			logInConsole = getStage() != Stage.DEVELOPMENT;
		}

		// setup default log level for the application
		Level level = Level.INFO;
		// The computed level is only the fallback for the final setLevel call, which reads
		// aurora.log.level again; with no key set, DEVELOPMENT gets DEBUG and other stages INFO.
		if (configuration.containsName("aurora.log.level")) {
			level = LoggerFactory.getInstance().getLevel(configuration.getString("aurora.log.level"));
		} else if (stage == Stage.DEVELOPMENT) {
			level = Level.DEBUG;
		}

		// create two log files : boot.log and error.log
		if (configuration.containsName("aurora.log.folder") && logInConsole == false) {
			// this indicate that we should boot log, so create a file appender
			DefaultLoggerProvider loggerProvider = (DefaultLoggerProvider) LoggerFactory.getInstance().getLoggerProvider();

			// Reached only when a log folder is configured and console logging is off; the
			// provider fetched above must be a DefaultLoggerProvider, or the cast throws
			// ClassCastException.
			File loggingFolder = FileUtilities.checkIfFolderExists(new File(configuration.getString("aurora.log.folder")));

			File bootLog = FileUtilities.checkIfFileCanExists(new File(loggingFolder, "boot.log"));
			loggerProvider.setAppender(new FileAppender(bootLog));

			File errorLog = FileUtilities.checkIfFileCanExists(new File(loggingFolder, "error.log"));
			loggerProvider.setErrorAppender(new FileAppender(errorLog));
		}

		// change log level as specified by configs
		LoggerFactory.getInstance().setLevel(configuration.getString("aurora.log.level", level.name()));
	}

	/*
	 * Environment and stage section
	 */
	@Override
	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public boolean isOnlineEnvironment() {
		return environment.contains(Environment.Type.ONLINE);
	}

	@Override
	public boolean isClientEnvironment() {
		return environment.contains(Environment.Type.CLIENT);
	}

	@Override
	public boolean isServerEnvironment() {
		return environment.contains(Environment.Type.SERVER);
	}

	@Override
	public void setTitle(String title) {
		// change header bar only when the container is a frame
		Component container = (Component) getContainer();
		// A null container passes the cast and fails the instanceof test, so the call then does
		// nothing.
		if (container instanceof Frame) {
			((Frame) container).setTitle(title);
		}
	}

	/*
	 * Initializers : id and session section
	 */
	protected final void initializeSession() {
		// Initialize session
		if (environment.contains(Environment.Type.SERVER)) {
			// The session type follows the environment: a server session in server environments, a
			// client session otherwise.
			session = new ServerSessionImpl();
		} else {
			session = new ClientSessionImpl();
		}
	}

	protected final void initializeId() {
		this.instanceId = configuration.getString("aurora.instance.id");
		// A configured non-empty id is kept as is, and no network lookup is made.
		if (StringUtilities.isNotEmpty(instanceId)) {
			return;
		}
		try {
			// Falls back to the first non-loopback IPv4 address and writes it back to the
			// configuration, so later reads of aurora.instance.id see the same value.
			this.instanceId = InetAddressUtilities.getFirstNonLoopbackIPv4Address().getHostAddress();
			configuration.setString("aurora.instance.id", this.instanceId);
		} catch (Throwable t) {
			// Any failure is only logged, leaving instanceId as the configuration returned it.
			LOGGER.warn("Cannot retrive local IP address", t);
		}
	}

	/*
	 * Environment section, folders
	 */

	@Override
	public File getHomeFolder() {
		if (homeFolder == null) {
			// The working folder is the default; an aurora.home.folder setting replaces it, and
			// the result is cached for later calls.
			homeFolder = getFolder("aurora.home.folder", PlatformUtilities.getWorkingFolder());
		}
		return homeFolder;
	}

	@Override
	public File getConfigurationFile(String fileName) {
		return new File(getConfigurationFolder(), fileName);
	}

	@Override
	public File getConfigurationFolder() {
		if (configurationFolder == null) {
			// Without its own setting, the configuration folder is the storage folder itself.
			configurationFolder = getFolder("aurora.configuration.folder", getStorageFolder());
		}
		return configurationFolder;
	}

	@Override
	public File getLogsFolder() {
		if (logsFolder == null) {
			// initLogging reads the same aurora.log.folder key, so a configured value also sets
			// where boot.log and error.log go.
			logsFolder = getFolder("aurora.log.folder", new File(getStorageFolder(), "logs"));
		}
		return logsFolder;
	}

	@Override
	public File getStorageFolder() {
		if (storageFolder == null) {
			// Example: a platform home of /home/u and a storage folder name of ".shop" give
			// /home/u/.shop unless aurora.storage.folder is set.
			storageFolder = getFolder("aurora.storage.folder", new File(PlatformUtilities.getHomeFolder(), storageFolderName));
		}
		return storageFolder;
	}

	@Override
	public File getStorageFile(String path) {
		// The path is resolved under the storage folder and passed through
		// FileUtilities.checkIfFolderExists, so it is treated as a folder even when named like a
		// file.
		return FileUtilities.checkIfFolderExists(new File(getStorageFolder(), path));
	}

	@Override
	public File getDataFolder() {
		if (dataFolder == null) {
			// Defaults to the data subfolder of the storage folder, so a custom storage folder
			// also moves data, logs and cache unless those are set on their own.
			dataFolder = getFolder("aurora.data.folder", new File(getStorageFolder(), "data"));
		}
		return dataFolder;
	}

	@Override
	public File getDataFile(String path) {
		return FileUtilities.checkIfFolderExists(new File(getDataFolder(), path));
	}

	@Override
	public File getCacheFolder() {
		if (cacheFolder == null) {
			// Defaults to the cache subfolder of the storage folder; the result is cached after
			// the first call.
			cacheFolder = getFolder("aurora.cache.folder", new File(getStorageFolder(), "cache"));
		}
		return cacheFolder;
	}

	@Override
	public File getCacheFile(String path) {
		return FileUtilities.checkIfFolderExists(new File(getCacheFolder(), path));
	}

	@Override
	public File getTemporaryFolder() {
		if (tmpFolder == null) {
			// aurora.local.tmp.folder takes precedence: when true, tmp under the storage folder is
			// used and aurora.tmp.folder is ignored.
			if (getConfiguration().getBoolean("aurora.local.tmp.folder", false)) {
				tmpFolder = getStorageFile("tmp");
			} else {
				tmpFolder = getFolder("aurora.tmp.folder", PlatformUtilities.getTempFolder());
			}
		}
		return tmpFolder;
	}

	@Override
	public File getTemporaryFile(String path) {
		// Created inside the application temporary folder, which initializeFolders also installs
		// as the global FileUtilities temporary folder.
		return FileUtilities.createTempFile(getTemporaryFolder(), path);
	}

	@Override
	public File getTemporaryFile(String prefix, String suffix) {
		try {
			// The checked IOException becomes an unchecked ApplicationRuntimeException, so callers
			// need no catch block.
			return FileUtilities.createTempFile(getTemporaryFolder(), prefix, suffix);
		} catch (IOException e) {
			throw new ApplicationRuntimeException("Cannot create temporary file");
		}
	}

	/*
	 * Event listeners
	 */
	@Override
	public final void addApplicationEventListener(ApplicationEventListener listener) {
		applicationEventListeners.add(listener);
	}

	@Override
	public void removeApplicationEventListener(ApplicationEventListener listener) {
		applicationEventListeners.remove(listener);
	}

	/*
	 * Service methods
	 */
	public final MBeanServer getMBeanServer() {
		// mBeanService is created in initializeCoreServices, so this needs start to have run.
		return mBeanService.getMBeanServer();
	}

	public AnnotationServiceImpl getAnnotationService() {
		return annotationService;
	}

	public EventServiceImpl getEventService() {
		return eventService;
	}

	public ExceptionServiceImpl getExceptionService() {
		return exceptionService;
	}

	public FailureServiceImpl getFailureService() {
		return failureService;
	}

	public I18nServiceImpl getI18nService() {
		return i18nService;
	}

	public MonitorServiceImpl getMonitorService() {
		return monitorService;
	}
	
	public ResourceServiceImpl getResourceService() {
		return resourceService;
	}

	public WorkerServiceImpl getWorkerService() {
		return workerService;
	}

	public RequestServiceImpl getRequestService() {
		// The environment check comes first, so outside server environments this throws even
		// though the field would simply be null.
		if (!isServerEnvironment()) {
			throw new ApplicationRuntimeException("Request Service is available only in server environments");
		}
		return requestService;
	}

	public File getFolder(String key, File defaultFolder) {
		File folder = null;
		// A configured path takes precedence; when checkIfFolderExists returns a folder that still
		// does not exist, only a warning is logged and that folder is kept anyway.
		if (configuration.containsName(key)) {
			// we have custom folder
			folder = FileUtilities.checkIfFolderExists(new File(configuration.getString(key)));
			if (folder.exists()) {
				LOGGER.debug("Use custom '%s' : '%s'", key, folder);
			} else {
				LOGGER.warn("Cannot find or create '%s' : '%s'", key, folder);
			}
		}
		// The default applies only when the key is absent or the configured path resolves to null.
		if (folder == null) {
			folder = defaultFolder;
			LOGGER.debug("Use default folder for '%s' : '%s'", key, folder);
		}
		// Both the configured and the default folder go through checkIfFolderExists before being
		// returned.
		return FileUtilities.checkIfFolderExists(folder);
	}

	@Override
	public String toString() {
		return "Application, environment : " + environment;
	}
	
	protected void checkCleanupOnExit() {
		// Off by default; when enabled, it runs at the end of each successful doStop.
		boolean cleanupOnExit = getConfiguration().getBoolean("aurora.cleanup.on.exit", false);
		if (cleanupOnExit) {
			LOGGER.info("Cleanup application files");
			
			// The storage folder is removed last, after the cache, logs and data folders that by
			// default sit inside it.
			FileUtilities.removeTempFiles();
			FileUtilities.removeFile(getCacheFolder());
			FileUtilities.removeFile(getLogsFolder());
			FileUtilities.removeFile(getDataFolder());
			FileUtilities.removeFile(getStorageFolder());
		}
	}

	class InternalApplicationEventListener implements ApplicationEventListener {

		@Override
		public void handleEvent(ApplicationEvent event) {
			// Only STARTED is handled; all other event types pass through unchanged.
			switch (event.getType()) {
			case STARTED:
				// startTime is set at the beginning of start, so the duration covers
				// initialization and everything up to the moment STARTED is fired.
				endTime = System.currentTimeMillis();
				LOGGER.info("Application loaded in " + TimeUtilities.getDurationAsString(endTime - startTime));
				break;
			default:
				// ignore
			}
		}
	}
}
