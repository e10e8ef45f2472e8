package org.torrirex.parameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * A Parameters implementation that is based on an internal Map instance.
 */
public class HashMapParameters extends AbstractParameters {

    /**
     * A ConcurrentHashMap throws NullPointerException on a null key or value. With threadSafe
     * true, setString(name, null) therefore fails, while the HashMap variant stores the null.
     */
    protected Map<String, String> values;

    /**
     * Constructs a HashMapParameters instance.
     * 
     * @param threadSafe
     *            Thread-safety token indicating whether the internal
     *            implementation should be thread-safe
     */
    public HashMapParameters(boolean threadSafe) {
        if (threadSafe) {
            this.values = new ConcurrentHashMap<String, String>();
        } else {
            this.values = new HashMap<String, String>();
        }
    }

    /**
     * Constructs a HashMapParameters instance.
     * 
     * @param threadSafe
     *            Thread-safety token indicating whether the internal
     *            implementation should be thread-safe
     * @param values
     *            The initial map values to use. Both the key and the value will
     *            be converted to a String value.
     */
    public HashMapParameters(boolean threadSafe, Map<?, ?> values) {
        this(threadSafe);
        ArgumentUtilities.validateIfNotNull(values, "values");
        initFromMap(values);
    }

    /**
     * Constructs a HashMapParameters instance by initializing values from an
     * InputStream.
     * 
     * @param threadSafe
     *            Thread-safety token indicating whether the internal
     *            implementation should be thread-safe
     * @param is
     *            InputStream containing properties-file data
     * @throws IOException
     *             if issues arise while reading the properties data
     */
    public HashMapParameters(boolean threadSafe, InputStream is) throws IOException {
        this(threadSafe);
        ArgumentUtilities.validateIfNotNull(is, "is");
        Properties props = new Properties();
        // Properties.load leaves the stream open, so closing it stays with the caller.
        props.load(is);
        initFromMap(props);
    }

    /**
     * Constructor that copies entries from a Parameters instance.
     * 
     * @param threadSafe
     *            Thread-safety token indicating whether the internal
     *            implementation should be thread-safe
     * @param parameters
     *            The parameters instance from which keys and values will be
     *            initialized
     */
    public HashMapParameters(boolean threadSafe, Parameters parameters) {
        this(threadSafe);
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        initFromParameters(parameters);
    }

    /*
     * Initializes the data in the internal map given an data map as input.
     * 
     * @param values The data to be used
     */
    private void initFromMap(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // This calls doSetString directly, so validateChanges and postChanges run once per
            // entry during construction. Keys that give the same toString collide: Integer 1 and
            // String "1" both become "1", and the entry iterated later wins.
            doSetString(entry.getKey().toString(),
                    StringUtilities.getString(entry.getValue()));
        }
    }

    /*
     * Initializes the data in the internal map given a Parameters instance as
     * input.
     * 
     * @param parameters The data to be used
     */
    private void initFromParameters(Parameters parameters) {
        for (String name : parameters.getNames()) {
            // Unlike initFromMap, this copies through the public setString rather than
            // doSetString.
            setString(name, parameters.getString(name));
        }
    }

    public final boolean containsName(String name) {
        return values.containsKey(name);
    }

    public final boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    protected final void doClear() {
        // Hook order is the contract for all three writes. validateChanges may throw before the
        // map is touched, and postChanges runs only after the change has been applied.
        validateChanges();
        values.clear();
        postChanges();
    }

    public final int size() {
        return values.size();
    }

    @Override
    protected final String doRemove(String key) {
        validateChanges();
        String value = values.remove(key);
        postChanges();
        return value;
    }

    @Override
    protected final String doGetString(String name) {
        return values.get(name);
    }

    @Override
    protected final Parameters doSetString(String key, String value) {
        validateChanges();
        values.put(key, value);
        postChanges();
        return this;
    }

    public final Collection<String> getNames() {
        // This returns a snapshot, so callers may iterate it, or remove names while iterating,
        // without touching the map.
        return new ArrayList<String>(values.keySet());
    }

    /**
     * Base hook for subclasses to validate whether modifications to this
     * instance are allowed. Throw an exception to indicate that no changes will
     * be allowed.
     */
    protected void validateChanges() {
        // do nothing by default
    }

    /**
     * Base hook for subclasses to notify that changes when they have been
     * applied.
     */
    protected void postChanges() {
        // do nothing by default
    }

}
