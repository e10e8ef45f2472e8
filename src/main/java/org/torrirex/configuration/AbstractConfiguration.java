package org.torrirex.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.parameter.CompositeParameters;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.parameter.ParametersChangedEvent;
import org.torrirex.parameter.ParametersChangedListener;
import org.torrirex.parameter.ParametersProxy;
import org.torrirex.parameter.PersistableParameters;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

/**
 * Configuration base classe.
 */
public abstract class AbstractConfiguration extends ParametersProxy implements Configuration {
    private static Logger LOGGER = LoggerFactory.getLogger(AbstractConfiguration.class);

	/**
	 * Aurora configuration file system property (aurora.configuration.file).
	 */
	public static final String CONFIGURATION_STORAGE_FILE = "aurora.configuration.file";

    /**
     * Configuration changed listener list.
     */
    private List<ConfigurationChangedListener> configurationChangedListeners = CollectionUtilities.newConcurrentList();

    /**
     * Configuration parameters.
     */
    private CompositeParameters configuration;

    /**
     * User configuration layer.
     */
    private CompositeParameters userConfigurations;

	/**
	 * Persistable local storage.
	 */
	private File storageFile;

	/**
	 * Is autosave enabled ?
	 */
	private boolean autosave;

    /**
     * Constructor.
     *
     * @param parameters first registered parameters in configuration
     */
    public AbstractConfiguration(Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        // The composite must exist and be installed as the proxy target before initConfigurations
        // runs, because the external-file lookup there reads through this proxy.
        this.configuration = ParameterUtilities.newCompositeParameters(true);
        setParameters(this.configuration);
        initConfigurations(parameters);
        // Each change of the parameters is handed on to the configuration changed listeners.
        addParametersChangedListener(new ParametersChangedListener() {
            @Override
            public void parametersChanged(ParametersChangedEvent event) {
                if (event.getNames() != null) {
                    ConfigurationChangedEvent changed = new ConfigurationChangedEvent(AbstractConfiguration.this,
                            event.getNames(), event.getOldValues(), event.getNewValues());
                    for (ConfigurationChangedListener listener : configurationChangedListeners) {
                        listener.configurationChanged(changed);
                    }
                }
            }
        });
    }

    /**
     * Adds parameters to the last extra level.
     *
     * @param parameters parameters
     */
    @Override
    public void addParameters(Parameters parameters) {
        // The user layer was added first in initConfigurations, so everything added here lands in
        // that one composite rather than in the top-level configuration.
        userConfigurations.addParameters(parameters);
    }

    /**
     * Removes parameters from the configuration.
     *
     * @param parameters parameters
     */
	@Override
    public void removeParameters(Parameters parameters) {
        // Only parameters previously added through addParameters can be removed here; the
        // constructor, system and environment layers are not reachable.
        userConfigurations.removeParameters(parameters);
    }

    @Override
    public void addConfigurationChangedListener(ConfigurationChangedListener listener) {
        configurationChangedListeners.add(listener);
    }

    @Override
    public void removeConfigurationChangedListener(ConfigurationChangedListener listener) {
        configurationChangedListeners.remove(listener);
    }

	/**
	 * Specify the persistent storage of this store by specifying the file of the local file system.
	 *
	 * @param storageFile the system file to load and save changes to
	 */
	@Override
	public void setStorageFile(File storageFile) {
		this.storageFile = storageFile;
		LOGGER.info("Persistable configuration : " + storageFile);
		// The autosave flag is read once, here, so calling setAutosave afterwards does not change
		// a storage that already exists.
		PersistableParameters persistableParameters = ParameterUtilities.newPersistableParameters(true, storageFile, isAutoSave());
		// Values held by the current storage are copied in first and the file is loaded
		// afterwards. A load failure is only logged, so the storage keeps the copied values.
		Parameters prevParams = configuration.getParameters();
		if (prevParams != null) {
			prevParams.copyTo(persistableParameters);
		}
		configuration.setParameters(persistableParameters);
		try {
			persistableParameters.load();
		} catch (IOException ex) {
            LOGGER.error("Cannot load application storage, reason : " + ex.getMessage());
		}
	}

	@Override
	public boolean isAutoSave() {
		return autosave;
	}

	/**
	 * Specify if the newly created storage should autosave.
	 *
	 * @param autosave the autosave
	 */
	@Override
	public void setAutosave(boolean autosave) {
		this.autosave = autosave;
	}

	/**
	 * Returns the persistent storage of this store for the local file system or NULL if this store is volatile.
	 *
	 * @return the system file to load and save changes to
	 */
	@Override
	public File getStorageFile() {
		return storageFile;
	}

	/**
     * Initializes the global configuration.
     *
     * @param parameters parameters
     */
    private void initConfigurations(Parameters parameters) {
        userConfigurations = ParameterUtilities.newCompositeParameters(true);
        Parameters systemParameters = ParameterUtilities.getSystemParameters();
        Parameters environmentParameters = ParameterUtilities.getEnvironmentParameters();
        // Layer order matters: user layer, constructor parameters, system properties, then
        // environment. System and environment must be present before initExtraParameters, since
        // the storage file name may come from either.
        configuration.addParameters(userConfigurations);
        configuration.addParameters(parameters);
        configuration.addParameters(systemParameters);
        configuration.addParameters(environmentParameters);
        initExtraParameters();
        // System and environment parameters are removed and added again so that they sit after
        // the layer loaded from the external file.
        configuration.removeParameters(systemParameters);
        configuration.removeParameters(environmentParameters);
        configuration.addParameters(systemParameters);
        configuration.addParameters(environmentParameters);
    }

    /**
     * Inits extra parameters.
     */
    private void initExtraParameters() {
        Parameters parameters = null;
        try {
            // The name is looked up across every layer already added, so it can come from the
            // constructor parameters, a system property or the environment.
            if (containsName(CONFIGURATION_STORAGE_FILE)) {
                File file = new File(getString(CONFIGURATION_STORAGE_FILE));
                if (file.exists()) {
                    LOGGER.info("External configuration file '" + file + "'");
                    try (InputStream is = new FileInputStream(file)) {
                        parameters = ParameterUtilities.newParameters(true,is);
                    }
                } else {
                    LOGGER.warn("External configuration file '" + file + "' doesn't exists");
                }
            }
            if (parameters != null) {
                configuration.addParameters(parameters);
            }
        } catch (Exception e) {
            LOGGER.warn("Cannot load configuration file", e);
        }
    }
}
