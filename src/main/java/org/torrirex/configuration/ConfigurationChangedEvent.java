package org.torrirex.configuration;

import java.util.EventObject;

import org.torrirex.parameter.ParametersException;

/**
 * Configuration changed event.
 */
public class ConfigurationChangedEvent extends EventObject {
    /**
     * Changed names.
     */
    private String[] names;

    /**
     * Old values.
     */
    private String[] oldValues;

    /**
     * New values.
     */
    private String[] newValues;

    /**
     * Constructor.
     *
     * @param configuration the configuration
     * @param names names
     * @param oldValues old values
     * @param newValues new values
     */
    public ConfigurationChangedEvent(Configuration configuration, String[] names, String[] oldValues, String[] newValues) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(configuration);
        this.names = names;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    /**
     * Indicates if the specified group has changed.
     *
     * @param keyGroup group key
     * @return true if the specified group has changed
     */
    public boolean hasGroupChanged(String keyGroup) {
        // This is a plain prefix test, so "db" also matches "dbx.url".
        for (String key : this.names) {
            if (key.startsWith(keyGroup)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns TRUE if more than one key has been changed, otherwise FALSE.
	 *
	 * @return TRUE if more than one key has been changed, otherwise FALSE
	 */
    public boolean isMultiChange() {
        // A null or one-element names array counts as a single change.
        return names != null && names.length > 1;
    }

    /**
     * Checks if is not a multichange event.
     */
    private void checkMultiChange() {
        if (isMultiChange()) {
            throw new ParametersException("Multiple change, use getNames()");
        }
    }

    /**
     * Returns the changed names.
     */
    public String[] getNames() {
        return names;
    }

    /**
     * Returns the old values.
     */
    public String[] getOldValues() {
        return oldValues;
    }

    /**
     * Returns the new values.
     */
    public String[] getNewValues() {
        return newValues;
    }

    /**
     * Returns the changed name of a single change event.
     */
    public String getName() {
        // The single-value accessors read index 0, so each array must hold at least one element.
        checkMultiChange();
        return names[0];
    }

    /**
     * Returns the old value of a single change event.
     */
    public String getOldValue() {
        checkMultiChange();
        return oldValues[0];
    }

    /**
     * Returns the new value of a single change event.
     */
    public String getNewValue() {
        checkMultiChange();
        return newValues[0];
    }

    /**
     * Returns the changed configuration.
     */
    public Configuration getConfiguration() {
        // The source is always the Configuration given to the constructor.
        return (Configuration) getSource();
    }
}
