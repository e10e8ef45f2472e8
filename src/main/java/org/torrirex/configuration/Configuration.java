package org.torrirex.configuration;

import java.io.File;

import org.torrirex.parameter.Parameters;

/**
 * Application configuration.
 */
public interface Configuration extends Parameters {
    /**
     * Adds parameters to the last extra level.
     * @param parameters parameters
     */
    void addParameters(Parameters parameters);

    /**
     * Removes parameters from the configuration.
     *
     * @param parameters parameters
     */
    void removeParameters(Parameters parameters);

    /**
     * Adds a configuration changed listener.
     *
     * @param listener listener to add
     */
    void addConfigurationChangedListener(ConfigurationChangedListener listener);

    /**
     * Removes a configuration changed listener.
     *
     * @param listener listener to remove
     */
    void removeConfigurationChangedListener(ConfigurationChangedListener listener);

	/**
	 * Specify the persistent storage of this store by specifying the file of the local file system.
	 *
	 * @param storageFile the system file to load and save changes to
	 */
	void setStorageFile(File storageFile);

	/**
	 * Returns the persistent storage of this store for the local file system or NULL if this store is volatile.
	 *
	 * @return the system file to load and save changes to
	 */
	File getStorageFile();

	/**
	 * Returns if persistable parameters should be saved automatically.
	 *
	 * @return true if persistable parameters should be saved automatically
	 */
	boolean isAutoSave();

	/**
	 * Specify that the persistable parameters should be saved automatically when a value is changed.
	 * @param autosave true if you want the persistable parameters to be saved automatically
	 */
	void setAutosave(boolean autosave);
}
