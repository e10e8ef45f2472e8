package org.torrirex;

import java.io.File;
import java.util.Collection;

import org.torrirex.configuration.Configuration;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.exception.ServiceNotFoundException;
import org.torrirex.plugin.PluginManager;
import org.torrirex.service.Service;
import org.torrirex.service.ServiceListener;

/**
 * The Application container contains the services and access to the Aurora's features.
 *
 * @see ApplicationContext
 */
public interface Application {
    /**
     * Returns the Plugin Manager.
     *
     * @return The Plugin Manager.
     */
    PluginManager getPluginManager();

    /**
     * Returns the Dependency Manager.
     *
     * @return The Dependency Manager.
     */
    DependencyManager getDependencyManager();

    /**
     * Return the instance id.
     *
     * @return The instance id.
     */
    String getInstanceId();

    /**
     * Return the group id.
     *
     * @return The group id.
     */
    String getGroupId();

    /**
     * Return the application version.
     *
     * @return Return the application version.
     */
    String getVersion();

    /**
     * Register a service.
     *
     * @param service Service to register.
     */
    void registerService(final Service service);

    /**
     * Unregister a service.
     *
     * @param service Service to unregister.
     */
    void unregisterService(final Service service);

    /**
     * Returns the service by its id.
     *
     * @param id Service's identifier.
     * @return The service.
     */
    Service getService(final String id) throws ServiceNotFoundException;

    /**
     * Returns the service by its service class.
     *
     * @param service Service.
     * @return The service.
     */
    <T extends Service> T getService(final Class<T> service);

    /**
     * Checks if the service is available.
     *
     * @param service Service to check.
     * @return True if the service is available, False otherwise.
     */
    boolean isServiceAvailable(final Class<? extends Service> service);

    /**
     * Returns all register services.
     *
     * @return All register services.
     */
    Collection<Service> getServices();

    /**
     * Sets a listener for the services.
     *
     * @param listener Listener to add.
     */
    void addServiceListener(final ServiceListener listener);

    /**
     * Removes a listener.
     *
     * @param listener Listener to remove.
     */
    void removeServiceListener(final ServiceListener listener);

    /**
     * Checks if the Application is hadnling a header less environment, false otherwise.
     *
     * @return True if the Application is running in a none UI environment, False otherwise.
     */
    boolean isHeadless();

    /**
     * Returns the Application configuration.
     *
     * @return The Application configuration.
     */
    Configuration getConfiguration();

    /**
     * Returns the application session.
     *
     * @return The application session.
     */
    Session getSession();

    /**
     * Returns the Inversion of Control container.
     *
     * @return The Inversion of Control container.
     */
    Object getContainer();

    /**
     * Returns the environment.
     *
     * @return The environment.
     */
    Environment getEnvironment();

    /**
     * Returns the stage.
     *
     * @return The stage.
     */
    Stage getStage();

    /**
     * Sets the application title.
     *
     * @param title Application title.
     */
    void setTitle(String title);

    /**
     * Return the application title.
     *
     * @return The application title.
     */
    String getTitle();

    /**
     * Starts the Application.
     */
    void start();

    /**
     * Checks if the application can be stopped.
     *
     * @return True if the application can be stopped, False otherwise.
     */
    boolean canStop();

    /**
     * Checks if the application is in the stopping process.
     *
     * @return True if the application is in the stopping process, False otherwise.
     */
    boolean isStopping();

    /**
     * Checks if the application is stopped.
     *
     * @return True if the application is stopped, False otherwise.
     */
    boolean isStopped();

    /**
     * Checks if the application is started.
     *
     * @return True if the application is started, False otherwise.
     */
    boolean isStarted();

    /**
     * Stops the Application.
     *
     * @return true, if the stoping process was successful.
     */
    boolean stop();

    /**
     * Restarts the Application.
     *
     * @return true, if the restarting process was successful.
     */
    boolean restart();

    /**
     * Gets the home folder.
     *
     * @return the home folder
     */
    File getHomeFolder();

    /**
     * Gets the configuration folder.
     *
     * @return the configuration folder
     */
    File getConfigurationFolder();

    /**
     * Gets the configuration file.
     *
     * @param fileName Configuration file name.
     * @return the configuration file.
     */
    File getConfigurationFile(String fileName);

    /**
     * Gets the logs folder.
     *
     * @return the logs folder.
     */
    File getLogsFolder();

    /**
     * Gets the storage folder.
     *
     * @return the storage folder
     */
    File getStorageFolder();

    /**
     * Gets the storage file.
     *
     * @param fileName File name.
     * @return the storage file.
     */
    File getStorageFile(String fileName);

    /**
     * Gets the data folder.
     *
     * @return the data folder.
     */
    File getDataFolder();

    /**
     * Gets the data file.
     *
     * @param fileName File name.
     * @return the data file.
     */
    File getDataFile(String fileName);

    /**
     * Gets the cache folder.
     *
     * @return the cache folder.
     */
    File getCacheFolder();

    /**
     * Gets the cache file.
     *
     * @param fileName File name.
     * @return the cache file.
     */
    File getCacheFile(String fileName);

    /**
     * Gets the temporary folder.
     *
     * @return the temporary folder
     */
    File getTemporaryFolder();

    /**
     * Gets the temporary file.
     *
     * @param fileName File name.
     * @return the temporary file.
     */
    File getTemporaryFile(String fileName);

    /**
     * Gets the temporary file.
     *
     * @param fileName  File name.
     * @param extension File extension.
     * @return the temporary file.
     */
    File getTemporaryFile(String fileName, String extension);

    /**
     * Sets a listener for the application's events.
     *
     * @param listener Event listener.
     */
    void addApplicationEventListener(ApplicationEventListener listener);

    /**
     * Removes the listener associated to the application's events.
     *
     * @param listener Event listener.
     */
    void removeApplicationEventListener(ApplicationEventListener listener);

    /**
     * Determines if the application's log is being show in the console as well.
     *
     * @return true if the log is being show in the console as well.
     */
    boolean isLogInConsole();

    /**
     * Determines if the application is running online.
     *
     * @return Application running online.
     */
    boolean isOnlineEnvironment();

    /**
     * Determines if the application is running on the client side.
     *
     * @return Application running on the client side.
     */
    boolean isClientEnvironment();

    /**
     * Determines if the application is running on the server side.
     *
     * @return Application running on the server side.
     */
    boolean isServerEnvironment();
}
