package org.torrirex.parameter;

import java.util.EventObject;

/**
 * ParametersChangedEvent objects mean that the contents of a Parameters
 * instance have been modified.
 */
public class ParametersChangedEvent extends EventObject {

    /**
     * Represents the type of change that happened in the Parameters instance.
     * 
     */
    public enum Type {
        LOADED, SAVED, CHANGED, REMOVED, CLEARED
    }

    /**
     * names, oldValues and newValues run in parallel: index i describes one key. The two-argument
     * constructor leaves all three null.
     */
    private String[] names;
    private String[] oldValues;
    private String[] newValues;
    private Type type;

    /**
     * Constructs a ParametersChangedEvent instance.
     * 
     * @param parameters
     *            The Parameters instance that was modified. Must be non-null.
     * @param type
     *            The type of change that happened in the Parameters instance.
     *            Must be non-null.
     */
    public ParametersChangedEvent(Parameters parameters, Type type) {
        super(parameters);
        this.type = type;
    }

    /**
     * Constructs a ParametersChangedEvent instance providing information about
     * the keys that were changed.
     * 
     * @param source
     *            The Parameters instance that was modified. Must be non-null.
     * @param type
     *            The type of change that happened in the Parameters instance.
     *            Must be non-null.
     * @param names
     *            The names of the records that were changed, or null if this
     *            event is rather signalling a load or save event.
     * @param oldValues
     *            The old out values of the records that were changed
     * @param newValues
     *            The new out values of the records that were changed
     */
    ParametersChangedEvent(
            Parameters source, Type type,
            String[] names, String[] oldValues, String[] newValues) {
        // The arrays are stored as given, not copied, and the getters return them as they are.
        super(source);
        this.type = type;
        this.names = names;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    /**
     * Returns the type of change that was performed in the Parameters instance.
     * 
     * @return The type of change that was performed
     */
    public Type getType() {
        return type;
    }

    /**
     * Signals whether a property which is grouped under a certain key has
     * changed. The matching in this method is achieved by performing a
     * StartsWith operation on the key signaled in the event.
     * 
     * @param keyGroup
     *            The key group to watch
     * 
     * @return True if this event signals that any of the keys grouped under the
     *         given keyGroups have changed, false otherwise.
     */
    public boolean hasGroupChanged(String keyGroup) {
        // An event without names, such as a load or save, matches no group.
        if (this.names == null) {
            return false;
        }
        for (String key : this.names) {
            // This is a plain prefix match: group "db" matches "db.url" and also "dbx". Pass "db."
            // to stop at the separator.
            if (key.startsWith(keyGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a Boolean indicating whether this event instance signals a
     * multiple change (e.g. when different keys were changed in an operation
     * like Parameters.addAll).
     * 
     * @return True if this event instance checks for multiple changes.
     *         Convenience methods for this class will raise exceptions when
     *         this method returns true.
     */
    public boolean isMultiChange() {
        // A null array or a length of 0 or 1 does not count as a multiple change.
        return names != null && names.length > 1;
    }

    /*
     * Aux method for checking for errors when calling getters.
     */
    private void checkMultiChange() {
        if (isMultiChange()) {
            throw new ParametersException("Multiple change, use getNames()");
        }
    }

    /**
     * Obtains the names of the records that were changed.
     * 
     * @return The names of the records that were changed
     */
    public String[] getNames() {
        return names;
    }

    /**
     * Obtains the old out values of the records that were changed.
     * 
     * @return The old out values of the records that were changed
     */
    public String[] getOldValues() {
        return oldValues;
    }

    /**
     * Obtains the new out values of the records that were changed.
     * 
     * @return The new out values of the records that were changed
     */
    public String[] getNewValues() {
        return newValues;
    }

    /**
     * Convenience accessor for obtaining the name of the single field that was
     * changed
     * 
     * @return The name of the field
     * 
     * @see #getNames()
     */
    public String getName() {
        checkMultiChange();
        // Precondition: names holds at least one element.
        return names[0];
    }

    /**
     * Convenience accessor for obtaining the old out value of the single field
     * that was changed
     * 
     * @return The old out value of the field
     * 
     * @see #getOldValues()
     */
    public String getOldValue() {
        checkMultiChange();
        // Precondition: oldValues is indexed like names and holds at least one element.
        return oldValues[0];
    }

    /**
     * Convenience accessor for obtaining the new out value of the single field
     * that was changed
     * 
     * @return The new out value of the field
     * 
     * @see #getNewValues()
     */
    public String getNewValue() {
        checkMultiChange();
        // Precondition: newValues is indexed like names and holds at least one element.
        return newValues[0];
    }

    /**
     * Obtains a reference to the parameters instance that changed.
     * 
     * @return The Parameters instance that was modified.
     */
    public Parameters getParameters() {
        // Both constructors take a Parameters as source, so the cast holds.
        return (Parameters) getSource();
    }

}
