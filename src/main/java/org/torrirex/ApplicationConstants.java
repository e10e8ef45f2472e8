package org.torrirex;

/**
 * Defines system wide constants.
 */
public class ApplicationConstants {
    /**
     * Aurora's parameter prefix.
     */
    public static final String AURORA_PREFIX = "aurora.";

    /**
     * Console logging parameter.
     */
    public static final String PARAM_LOGGING_CONSOLE = AURORA_PREFIX + "log.console";

    /**
     * Logging level parameter.
     */
    public static final String PARAM_LOGGING_LEVEL = AURORA_PREFIX + "log.level";

    /**
     * Log directory parameter.
     */
    public static final String PARAM_LOGGING_FOLDER = AURORA_PREFIX + "log.folder";

    /**
     * Debug setting parameter for logging.
     */
    public static final String PARAM_LOGGER_DEBUG = AURORA_PREFIX + "logger.debug";

    /**
     * Trace setting parameter for logging.
     */
    public static final String PARAM_LOGGER_TRACE = AURORA_PREFIX + "log.trace";

    /**
     * Application's home folder.
     */
    public static final String PARAM_HOME_FOLDER = AURORA_PREFIX + "home.folder";

    /**
     * Tmp folder parameter.
     */
    public static final String PARAM_TMP_FOLDER = AURORA_PREFIX + "tmp.folder";

    /**
     * Monitors folder parameter.
     */
    public static final String PARAM_MONITORS_FOLDER = AURORA_PREFIX + "monitors.folder";

    /**
     * Local tmp folder parameter.
     */
    public static final String PARAM_LOCAL_TMP_FOLDER = AURORA_PREFIX + "local.tmp.folder";

    /**
     * Repository configuration folder absolute location parameter.
     */
    public static final String PARAM_CONFIGURATION_FOLDER = AURORA_PREFIX + "configuration.folder";

    /**
     * Repository storage folder absolute location parameter.
     */
    public static final String PARAM_STORAGE_FOLDER = AURORA_PREFIX + "storage.folder";

    /**
     * Repository data folder absolute location parameter.
     */
    public static final String PARAM_DATA_FOLDER = AURORA_PREFIX + "data.folder";

    /**
     * Repository cache folder absolute location parameter.
     */
    public static final String PARAM_CACHE_FOLDER = AURORA_PREFIX + "cache.folder";

    /**
     * Parameter to define the module to load. Value: <code>aurora.module = [module]</code>.
     */
    public static final String PARAM_MODULE = AURORA_PREFIX + "module";

    /**
     * Parameter to add repositories. Value:
     * <code>aurora.repositories.add = [repository1],...,[repositoryN]</code>.
     */
    public static final String PARAM_ADD_REPOSITORIES = AURORA_PREFIX + "repositories.add";

    /**
     * Parameter to insert the repositories at the beginning of the list of repositories. Value:
     * <code>aurora.repositories.insert = [repository1],...,[repositoryN]</code>.
     */
    public static final String PARAM_INSERT_REPOSITORIES = AURORA_PREFIX + "repositories.insert";

    /**
     * Parameter to replace all repositories. Value :
     * <code>aurora.repositories.replace = [repository1],...,[repositoryN]</code>.
     */
    public static final String PARAM_REPLACE_REPOSITORIES = AURORA_PREFIX + "repositories.replace";

    /**
     * Parameter to enable or disable the online mode. Value:
     * <code>aurora.online = true|false</code>.
     */
    public static final String PARAM_ONLINE = AURORA_PREFIX + "online";

    /**
     * Parameter to enable or disable the class loading messages.
     */
    public static final String PARAM_CLASS_LOADING_DEBUG = AURORA_PREFIX + "class.loading.debug";

    /**
     * Parameter to enable or disable the resource loading messages.
     */
    public static final String PARAM_RESOURCE_LOADING_DEBUG =
            AURORA_PREFIX + "resource.loading.debug";

    /**
     * Parameter to enable or disable href option on JNLP based applications.
     */
    public static final String PARAM_JNLP_HAS_HREF = AURORA_PREFIX + "jnlp.has.href";

    /**
     * Parameter to configure the application's locale.
     */
    public static final String PARAM_LOCALE = AURORA_PREFIX + "locale";

    /**
     * Parameter to configure the default time zone.
     */
    public static final String PARAM_TIMEZONE = AURORA_PREFIX + "timezone";

    /**
     * Parameter to enable or disable checks if failure the system enables or disables resources.
     */
    public static final String PARAM_FAILURES_ACTIVE = AURORA_PREFIX + "failures.active";

    /**
     * Parameter to set the factor of failing before the system enables or disables resources.
     */
    public static final String PARAM_FAILURES_FACTOR = AURORA_PREFIX + "failures.factor";

    /**
     * Parameter to set time between persisting monitors management.
     */
    public static final String PARAM_MONITOR_PERSISTENCE_PERIOD =
            AURORA_PREFIX + "monitor.persistence.period";

    /**
     * Parameter to set up the number of threads in the worker service.
     */
    public static final String PARAM_WORKER_THREADS = AURORA_PREFIX + "worker.threads";

    /**
     * Parameter to set up the size of the waiting queue in the worker service.
     */
    public static final String PARAM_WORKER_QUEUE_SIZE = AURORA_PREFIX + "worker.queue.size";

    /**
     * Parameter to set up the splash window on top.
     */
    public static final String PARAM_SPLASH_ON_TOP = AURORA_PREFIX + "splash.ontop";

    /**
     * Parameter to set up instance id.
     */
    public static final String PARAM_INSTANCE_ID = AURORA_PREFIX + "instance.id";

    /**
     * Parameter to set up group id.
     */
    public static final String PARAM_GROUP_ID = AURORA_PREFIX + "group.id";

    /**
     * Parameter to set up the default plugin list.
     */
    public static final String PARAM_PLUGIN_LOAD_DEFAULTS = AURORA_PREFIX + "plugin.load.defaults";

    /**
     * List of plugins to ignore.
     */
    public static final String PARAM_PLUGIN_IGNORE = AURORA_PREFIX + "plugin.ignore";

    /**
     * Plugin manager debug parameter.
     */
    public static final String PARAM_PLUGIN_DEBUG = AURORA_PREFIX + "plugin.debug";

    /**
     * Plugin manager debug included format parameter.
     */
    public static final String PARAM_PLUGIN_DEBUG_INCLUDED = AURORA_PREFIX + "plugin.debug.included";

    /**
     * Application descriptor paramter.
     */
    public static final String PARAM_APPLICATION_DESCRIPTOR =
            AURORA_PREFIX + "application.descriptor";

    /**
     * Descriptor resource parameter.
     */
    public static final String PARAM_DESCRIPTOR_RESOURCE = AURORA_PREFIX + "descriptor.resource";

    /**
     * Development state indicator.
     */
    public static final String PARAM_DEVELOPMENT_STAGE = AURORA_PREFIX + "developmen.stage";

    /**
     * Cleanup on exit parameter.
     */
    public static final String PARAM_CLEANUP_ON_EXIT = AURORA_PREFIX + "cleanup.on.exit";

}
