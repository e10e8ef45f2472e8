package org.torrirex.parameter;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.ColorUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * Base for string-backed parameter sets. Subclasses supply the do* primitives. The public mutators
 * are final so that every change runs the read-only check, the trace log and the change event in
 * the same order. Typed getters and setters store everything as strings through getString and
 * setString.
 */
public abstract class AbstractParameters implements Parameters {

    private static Logger LOGGER = LoggerFactory.getLogger(
            AbstractParameters.class);

    private static ParametersChangedListener[] EMPTY_LISTENERS =
            new ParametersChangedListener[0];

    private boolean fireChangeEvents = true;
    private boolean readOnly;
    private List<ParametersChangedListener> parametersChangedListeners;

    /**
     * SimpleDateFormat is not thread-safe, so each pattern is held per thread. This pattern gives
     * 8 date digits, a hyphen, 6 time digits and a numeric zone offset such as +0100.
     */
    protected static final ThreadLocalSimpleDateFormat DATE_TIME_FORMAT =
            new ThreadLocalSimpleDateFormat(
                    "yyyyMMdd-HHmmssZ");
    protected static final ThreadLocalSimpleDateFormat DATE_FORMAT =
            new ThreadLocalSimpleDateFormat(
                    "yyyyMMdd");
    protected static final ThreadLocalSimpleDateFormat TIME_FORMAT =
            new ThreadLocalSimpleDateFormat(
                    "HHmmssZ");

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Gets whether this parameters is read-only or not.
     *
     * Any attempt to modify a read only parameters throws an exception (see
     * {@link #checkIfReadOnly()}).
     *
     * @return If this parameters is read-only.
     */
    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    protected void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Removes the parameter with the specified name, delegating to
     * {@link #doRemove(String)} and firing a REMOVED event if the parameter
     * had a value.
     *
     * @param name name to remove.
     * @return The last value of the parameter with the specified name.
     */
    @Override
    public final String remove(String name) {
        this.checkIfReadOnly();
        ArgumentUtilities.validateIfNotNull(name, "name");

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Remove name='" + name);
        }

        String oldValue = this.doRemove(name);

        // A REMOVED event fires only if the name had a value, so removing an absent name notifies
        // no one.
        if (this.fireChangeEvents && oldValue != null) {
            this.fireKeyChanged(ParametersChangedEvent.Type.REMOVED, name,
                    oldValue, null);
        }
        return oldValue;
    }

    @Override
    public final Parameters addString(String key, String value) {
        this.checkIfReadOnly();

        // Appends to a comma-separated list. Existing "a" plus "b" gives "a,b"; an existing empty
        // value gives just "b", with no leading comma.
        if (this.containsName(key)) {
            String oldValue = getString(key);
            if (StringUtilities.isNotEmpty(oldValue)) {
                oldValue += ",";
            }
            oldValue += value;
            this.setString(key, oldValue);
        } else {
            this.setString(key, value);
        }
        return this;
    }

    /**
     * Sets value into parameter, delegating to
     * {@link #doSetString(String, String)} and firing a CHANGED event if the
     * value changed.
     *
     * If a null value is passed then the parameter is removed.
     *
     * @param name name to put.
     * @param value String value to put.
     * @return this parameters.
     */
    @Override
    public final Parameters setString(String name, String value) {
        this.checkIfReadOnly();
        ArgumentUtilities.validateIfNotNull(name, "name");

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Set name='" + name + "', value='" + value + "'");
        }

        // The old value is read before the write so the event can carry both values.
        String oldValue = this.getString(name);

        // A null value removes the name. The event is still CHANGED, not REMOVED, with a null new
        // value.
        if (value != null) {
            this.doSetString(name, value);
        } else {
            this.doRemove(name);
        }

        // Writing the same value again fires no event.
        if (this.fireChangeEvents && !StringUtilities.equals(oldValue, value)) {
            this.fireKeyChanged(ParametersChangedEvent.Type.CHANGED, name,
                    oldValue, value);
        }
        return this;
    }

    /**
     * Removes all.
     */
    @Override
    public final void clear() {
        this.checkIfReadOnly();

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Clear");
        }

        this.doClear();

        if (this.fireChangeEvents) {
            // A CLEARED event carries empty arrays, not the names or values that were removed.
            this.fireKeyChanged(ParametersChangedEvent.Type.CLEARED,
                    StringUtilities.EMPTY_STRING_ARRAY,
                    StringUtilities.EMPTY_STRING_ARRAY,
                    StringUtilities.EMPTY_STRING_ARRAY);
        }
    }

    /**
     * Gets string value of key.
     *
     * @param name The name.
     * @return String value (or null).
     */
    @Override
    public final String getString(String name) {
        return this.getString(name, null);
    }

    /**
     * Gets string value of key.
     *
     * @param name The name to get.
     * @param defaultValue Default string value.
     * @return String value (or default).
     */
    @Override
    public final String getString(String name, String defaultValue) {
        ArgumentUtilities.validateIfNotNull(name, "name");

        // The default applies both when the name is absent and when the backing store holds null
        // for it.
        if (!this.containsName(name)) {
            return defaultValue;
        }

        String value = this.doGetString(name);

        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public final String[] getStrings(String name) {
        return this.getStrings(name, StringUtilities.EMPTY_STRING_ARRAY);
    }

    @Override
    public final String[] getStrings(String name, String[] defaultValues) {
        String values = this.getString(name);

        if (StringUtilities.isEmpty(values)) {
            return defaultValues;
        }

        // Splits on commas and trims each part: " a, b " gives ["a", "b"] and "a,,b" gives ["a",
        // "", "b"]. Trailing empty parts are dropped by String.split. Values that contain a comma
        // cannot round-trip through setStrings.
        String[] strings = values.split(",");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();
        }
        return strings;
    }

    @Override
    public final Parameters setStrings(String name, String[] values) {
        if (values == null) {
            this.remove(name);
        } else {
            int length = values.length;
            // 10 characters per element is only an initial capacity guess. ["x", "y"] is stored as
            // "x,y". An empty array stores "" rather than removing the name, and a null element is
            // appended as "null".
            StringBuilder builder = new StringBuilder(10 * values.length);
            for (int i = 0; i < length; i++) {
                builder.append(values[i]);
                if (i < length - 1) {
                    builder.append(',');
                }
            }
            this.setString(name, builder.toString());
        }
        return this;
    }

    /**
     * Gets logic value of key.
     *
     * @param name The name.
     * @param defaultValue Default logic value.
     * @return Logic value.
     */
    @Override
    public final boolean getBoolean(String name, boolean defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }
        // The default is used only when the name is absent. A present value is judged by
        // StringUtilities.isTrue alone.
        return StringUtilities.isTrue(this.getString(name));
    }

    /**
     * Gets integer value of key.
     *
     * @param name The name.
     * @param defaultValue Default value.
     * @return Integer value (or default).
     */
    @Override
    public final int getInteger(String name, int defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }

        // A present but unparsable value falls back to the default, the same as an absent name.
        try {
            return Integer.parseInt(this.getString(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets long value of key.
     *
     * @param name The name.
     * @param defaultValue Default value.
     * @return Long value (or default).
     */
    @Override
    public final long getLong(String name, long defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }

        try {
            return Long.parseLong(this.getString(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets float value of key.
     *
     * @param name The name.
     * @param defaultValue Default float value.
     * @return Float value (or default).
     */
    @Override
    public final float getFloat(String name, float defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }

        try {
            return Float.parseFloat(this.getString(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets double value of key.
     *
     * @param name The name.
     * @param defaultValue Default double value.
     * @return Double value (or default).
     */
    @Override
    public final double getDouble(String name, double defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }

        try {
            return Double.parseDouble(this.getString(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets color from key.
     *
     * @param name name.
     * @param defaultValue Default color value.
     * @return Color value (or default).
     */
    @Override
    public final Color getColor(String name, Color defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }
        // Unlike the numeric getters, a malformed color string is not replaced by the default; the
        // result is whatever stringToColor returns.
        return ColorUtilities.stringToColor(this.getString(name));
    }

    /**
     * Gets date from key.
     *
     * @param name name.
     * @param defaultValue Default value.
     * @return date (or default).
     */
    @Override
    public final Date getDate(String name, Date defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }
        try {
            // The pattern comes from getDateFormat, so a subclass can change it; text that does
            // not match returns the default.
            return this.getDateFormat().parse(this.getString(name));
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * Gets time from key.
     *
     * @param name name.
     * @param defaultValue Default value.
     * @return time (or default).
     */
    @Override
    public final Date getTime(String name, Date defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }
        try {
            return this.getTimeFormat().parse(this.getString(name));
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * Gets date-time from key.
     *
     * @param name name.
     * @param defaultValue Default value.
     * @return date-time (or default).
     */
    @Override
    public final Date getDateTime(String name, Date defaultValue) {
        if (!this.containsName(name)) {
            return defaultValue;
        }
        try {
            return this.getDateTimeFormat().parse(this.getString(name));
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    @Override
    public final File getFile(String name, File defaultFile) {
        if (!this.containsName(name)) {
            return defaultFile;
        }
        return new File(this.getString(name));
    }

    /**
     * Puts logic value into parameter.
     *
     * @param name name.
     * @param value Value.
     * @return this parameters.
     */
    @Override
    public final Parameters setBoolean(String name, boolean value) {
        this.setString(name, value ? "true" : "false");
        return this;
    }

    /**
     * Puts integer value into parameter.
     *
     * @param name name.
     * @param value Integer value.
     * @return this parameters.
     */
    @Override
    public final Parameters setInteger(String name, int value) {
        this.setString(name, Integer.toString(value));
        return this;
    }

    /**
     * Puts long value into parameter.
     *
     * @param name name.
     * @param value Long value.
     * @return this parameters.
     */
    @Override
    public final Parameters setLong(String name, long value) {
        this.setString(name, Long.toString(value));
        return this;
    }

    /**
     * Puts float value into parameter.
     *
     * @param name name.
     * @param value Float value.
     * @return this parameters.
     */
    @Override
    public final Parameters setFloat(String name, float value) {
        this.setString(name, Float.toString(value));
        return this;
    }

    /**
     * Puts double value into parameter.
     *
     * @param name name.
     * @param value Double value.
     * @return this parameters.
     */
    @Override
    public final Parameters setDouble(String name, double value) {
        this.setString(name, Double.toString(value));
        return this;
    }

    /**
     * Puts color value into parameter.
     *
     * @param name name.
     * @param value Color value.
     * @return this parameters.
     */
    @Override
    public final Parameters setColor(String name, Color value) {
        this.setString(name, ColorUtilities.colorToString(value));
        return this;
    }

    /**
     * Puts date into parameter.
     *
     * @param name name.
     * @param value Date.
     * @return this parameters.
     */
    @Override
    public final Parameters setDate(String name, Date value) {
        this.setString(name, this.getDateFormat().format(value));
        return this;
    }

    /**
     * Puts time into parameter.
     *
     * @param name name.
     * @param value Time.
     * @return this parameters.
     */
    @Override
    public final Parameters setTime(String name, Date value) {
        this.setString(name, this.getTimeFormat().format(value));
        return this;
    }

    /**
     * Puts dataTime into parameter.
     *
     * @param name name.
     * @param value DateTime.
     * @return this parameters.
     */
    @Override
    public final Parameters setDateTime(String name, Date value) {
        this.setString(name, this.getDateTimeFormat().format(value));
        return this;
    }

    @Override
    public final Parameters setFile(String name, File value) {
        if (value == null) {
            this.remove(name);
        } else {
            // The absolute path is stored, so a relative File is resolved against the working
            // directory at the time of the set, not at the time of the get.
            this.setString(name, value.getAbsolutePath());
        }
        return this;
    }

    @Override
    public final Parameters subset(String namePrefix) {
        return new SubsetParameters(this, namePrefix);
    }

    @Override
    public Collection<String> getValues() {
        List<String> values = CollectionUtilities.newList();
        Collection<String> names = this.getNames();
        for (String name : names) {
            String value = this.getString(name);
            values.add(value);
        }
        return values;
    }

    /**
     * Gets the keys with the specified prefix.
     *
     * @param namePrefix prefix
     * @return keys with the specified prefix
     */
    @Override
    public final Collection<String> getNamesWithPrefix(String namePrefix) {
        List<String> keys = CollectionUtilities.newList(50);
        for (String key : this.getNames()) {
            if (key.startsWith(namePrefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Tests that parameters are contained in a configuration (that is to say,
     * that the configuration has at least all the parameters of this).
     *
     * @param configuration the other configuration
     * @return Are contained in another configuration.
     */
    @Override
    public final boolean isContainedIn(Parameters configuration) {
        return ParameterUtilities.isContainedIn(this, configuration);
    }

    /**
     * Appends configuration (values of a parameters will override this ones).
     *
     * @param configuration the other configuration
     */
    @Override
    public final void append(Parameters configuration) {
        // Goes through setString, so the read-only check and per-name events apply. The other
        // set's values win on shared names, and its null values remove names here.
        Collection<String> keys = configuration.getNames();
        for (String key : keys) {
            this.setString(key, configuration.getString(key));
        }
    }

    /**
     * Adds parameters changed listener for the keys.
     *
     * @param listener listener
     */
    @Override
    public final void addParametersChangedListener(ParametersChangedListener listener) {
        this.getParametersChangedListeners().add(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener listener to remove
     */
    @Override
    public final void removeParametersChangedListener(ParametersChangedListener listener) {
        this.getParametersChangedListeners().remove(listener);
    }

    /**
     * Created lazily under the object lock so two threads calling this for the first time share
     * one list.
     */
    private synchronized List<ParametersChangedListener> getParametersChangedListeners() {
        if (this.parametersChangedListeners == null) {
            this.parametersChangedListeners = CollectionUtilities.newConcurrentList();
        }
        return this.parametersChangedListeners;
    }

    /**
     * Fires the key changed event.
     *
     * @param type Type of event.
     */
    protected void fireKeyChanged(ParametersChangedEvent.Type type) {
        // A LOADED event carries only its type, with no names or values.
        ParametersChangedEvent event = new ParametersChangedEvent(this, type);
        for (ParametersChangedListener parametersChangedListener : this.getParametersChangedListeners()) {
            parametersChangedListener.parametersChanged(event);
        }
    }

    /**
     * Fires the key changed event.
     *
     * @param type Type of event.
     * @param name Name.
     * @param oldValue Old value.
     * @param newValue New value.
     */
    protected void fireKeyChanged(ParametersChangedEvent.Type type, String name, String oldValue, String newValue) {
        // A single-name change is sent as one-element arrays so listeners see the same shape for
        // every event.
        this.fireKeyChanged(type, new String[] {name}, new String[] {
            oldValue
        }, new String[] {
            newValue
        });
    }

    /**
     * Fires the key changed event.
     *
     * @param type Type of event.
     * @param names Names.
     * @param oldValues Old values.
     * @param newValues New values.
     */
    protected void fireKeyChanged(ParametersChangedEvent.Type type, String[] names, String[] oldValues, String[] newValues) {
        ArgumentUtilities.validateIfNotNull(names, "getNames");
        ArgumentUtilities.validateIfNotNull(oldValues, "oldValues");
        ArgumentUtilities.validateIfNotNull(newValues, "newValues");

        ParametersChangedEvent event = new ParametersChangedEvent(this, type, names, oldValues, newValues);
        for (ParametersChangedListener parametersChangedListener : this.getParametersChangedListeners()) {
            parametersChangedListener.parametersChanged(event);
        }
    }

    /**
     * Set to true if events must be fired
     *
     * @param fire whether events must be fired
     */
    protected final void setFireChangeEvents(boolean fire) {
        // This controls the events from remove, setString and clear. loadCommon and forwarded
        // events ignore this flag.
        this.fireChangeEvents = fire;
    }

    /**
     * @return whether events will be fired when this parameters change
     */
    protected final boolean isFireChangeEvents() {
        return this.fireChangeEvents;
    }

    /**
     * Forwards parameters-changed events to another parameters.
     *
     * @param parameters parameters
     */
    protected final void forwardEventsTo(AbstractParameters parameters) {
        // Every event on this set is re-fired by the given set.
        this.addParametersChangedListener(new ForwardEventsListener(parameters));
    }

    /**
     * Captures events from another parameters.
     *
     * @param parameters parameters
     */
    protected final void captureEventsFrom(Parameters parameters) {
        // Every event on the given set is re-fired by this set.
        parameters.addParametersChangedListener(new ForwardEventsListener(this));
    }

    /**
     * Releases events from another parameters.
     *
     * @param parameters parameters
     */
    protected final void releaseEventsFrom(Parameters parameters) {
        List<ParametersChangedListener> parametersChangedListeners = ((AbstractParameters)parameters).getParametersChangedListeners();
        for (Iterator iterator = parametersChangedListeners.iterator(); iterator.hasNext();) {
            EventListener parametersChangedListener = (ParametersChangedListener)iterator.next();
            if (parametersChangedListener instanceof ForwardEventsListener && (((ForwardEventsListener)parametersChangedListener).parameters == this)) {
                parameters.removeParametersChangedListener((ParametersChangedListener)parametersChangedListener);
            }
        }
    }

    @Override
    public Transaction newTransaction() {
        return new TransactionImpl(this);
    }

    @Override
    public final void copyTo(Parameters parameters) {
        Collection<String> keys = this.getNames();
        for (String key : keys) {
            parameters.setString(key, this.getString(key));
        }
    }

    @Override
    public void copyTo(Parametrizable parametrizable) {
        // An empty set returns without calling getParameters on the target.
        if (this.size() > 0) {
            this.copyTo(parametrizable.getParameters());
        }
        
    }

    @Override
    public final void copyTo(Parameters parameters, ParametersNameProxy nameProxy) {
        Collection<String> names = this.getNames();
        for (String name : names) {
            // A null mapped name throws. Names processed before it have already been copied to the
            // target.
            String newName = nameProxy.proxyName(name);
            if (newName == null) {
                throw new IllegalArgumentException("NULL name proxying name "
                        + name);
            }
            parameters.setString(newName, this.getString(name));
        }
    }

    @Override
    public void loadAsXML(InputStream is) throws IOException {
        this.loadCommon(is, true);
    }

    @Override
    public void load(InputStream is) throws IOException {
        this.loadCommon(is, false);
    }

    /**
     * Loading writes through doSetString, so it skips the read-only check and per-name events.
     * Names missing from the stream are kept. One LOADED event fires after all entries are
     * written.
     */
    protected void loadCommon(InputStream is, boolean asXML) throws IOException {
        ArgumentUtilities.validateIfNotNull(is, "is");

        Properties props = new Properties();

        if (asXML) {
            props.loadFromXML(is);
        } else {
            props.load(is);
        }

        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            this.doSetString((String)entry.getKey(), (String)entry.getValue());
        }

        this.fireKeyChanged(ParametersChangedEvent.Type.LOADED);
    }

    @Override
    public void saveAsXML(OutputStream out) throws IOException {
        this.saveCommon(out, true);
    }

    @Override
    public void save(OutputStream out) throws IOException {
        this.saveCommon(out, false);
    }

    protected void saveCommon(OutputStream out, boolean asXML) throws IOException {

        ArgumentUtilities.validateIfNotNull(out, "out");

        // keys(), keySet() and entrySet() of this Properties follow the natural String order.
        Properties props = new SortedProperties();

        for (final String name : this.getNames()) {
            String value = this.getString(name);
            // Properties is a Hashtable and rejects null values, so null is written as an empty
            // string.
            if (value == null) {
                value = "";
            }
            props.put(name, value);
        }

        if (asXML) {
            // The XML form is written in UTF-8, and both forms carry the comment "Parameters".
            props.storeToXML(out, "Parameters", "UTF-8");
        } else {
            props.store(out, "Parameters");
        }
    }

    // --------------------------------------------------------------------
    // ABSTRACT METHODS
    // --------------------------------------------------------------------
    abstract protected String doRemove(String name);

    abstract protected Parameters doSetString(String name, String value);

    abstract protected String doGetString(String name);

    abstract protected void doClear();

    // ---------------------------------------------------------------------------------
    // FORMAT SERVICES
    // ---------------------------------------------------------------------------------
    protected DateFormat getDateFormat() {
        return DATE_FORMAT.get();
    }

    protected DateFormat getDateTimeFormat() {
        return DATE_TIME_FORMAT.get();
    }

    protected DateFormat getTimeFormat() {
        return TIME_FORMAT.get();
    }

    // --------------------------------------------------------------------
    // AUXILIARY METHODS
    // --------------------------------------------------------------------
    /**
     * Checks if is read-only and if so throws an exception;
     */
    protected void checkIfReadOnly() {
        // Every final mutator calls this before touching storage, so a read-only set is never
        // partly changed.
        if (this.isReadOnly()) {
            throw new ParametersException("Parameters are read-only");
        }
    }

    // --------------------------------------------------------------------
    // INNER CLASSES
    // --------------------------------------------------------------------
    static class ForwardEventsListener implements ParametersChangedListener {

        /**
         * Re-fires each event on the target with the same type and arrays, so the target's
         * listeners see the source's changes. The target's fireChangeEvents flag is not consulted.
         */
        private AbstractParameters parameters;

        ForwardEventsListener(AbstractParameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public void parametersChanged(ParametersChangedEvent event) {
            this.parameters.fireKeyChanged(event.getType(), event.getNames(), event.getOldValues(), event.getNewValues());
        }
    }

    /**
     * Each thread lazily gets its own SimpleDateFormat built from the stored pattern on its first
     * get.
     */
    static class ThreadLocalSimpleDateFormat
            extends ThreadLocal<DateFormat> {

        private String format;

        ThreadLocalSimpleDateFormat(String format) {
            this.format = format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(this.format);
        }
    }

    static class SortedProperties extends Properties {

        @Override
        public Set<Object> keySet() {
            // Each call builds a new sorted copy. It is wrapped unmodifiable, so removing through
            // the key set is not possible.
            TreeSet<Object> sortedKeys = new TreeSet<Object>(super.keySet());
            return Collections.unmodifiableSet(sortedKeys);
        }

        @Override
        public Enumeration<Object> keys() {
            TreeSet<Object> sortedKeys = new TreeSet<Object>(super.keySet());
            return CollectionUtilities.iterator2Enumeration(sortedKeys.iterator());
        }

        @Override
        public Set<Map.Entry<Object, Object>> entrySet() {
            // store and storeToXML write the entries in this order.
            TreeMap<Object, Object> sortedEntries = new TreeMap<Object, Object>();
            for (Map.Entry<Object, Object> entry : super.entrySet()) {
                sortedEntries.put(entry.getKey(), entry.getValue());
            }
            return Collections.unmodifiableSet(sortedEntries.entrySet());
        }
    }
}
