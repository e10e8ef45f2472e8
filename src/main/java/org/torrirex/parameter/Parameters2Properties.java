/*
 * Adapts a Parameters instance to a Properties object: the overridden lookup, write, removal and
 * enumeration methods act on the wrapped instance instead of the inherited table. Keys are treated
 * as Strings, and keySet, values and entrySet return new collections built from getNames or
 * getValues on each call.
 */
package org.torrirex.parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * An adapter for a Properties instance that proxies a {@link Parameters}
 * instance.
 */
class Parameters2Properties extends Properties {

    private Parameters parameters;

    public Parameters2Properties(Parameters parameters) {
        this.parameters = parameters;
    }

    public int size() {
        return parameters.size();
    }

    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    public Enumeration<Object> keys() {
        Collection<?> names = parameters.getNames();
        return CollectionUtilities.iterator2Enumeration(names.iterator());
    }

    public Enumeration<Object> elements() {
        Collection<?> values = parameters.getValues();
        return CollectionUtilities.iterator2Enumeration(values.iterator());
    }

    /**
     * Hashtable.contains tests values rather than keys, so it is routed to containsValue.
     */
    public boolean contains(Object value) {
        return containsValue(value);
    }

    public boolean containsValue(Object value) {
        Collection<?> values = parameters.getValues();
        return values.contains(value);
    }

    /**
     * The cast means a key that is not a String, null aside, throws ClassCastException; get, put
     * and remove cast the same way.
     */
    public boolean containsKey(Object key) {
        return parameters.containsName((String)key);
    }

    public String getProperty(String key) {
        return parameters.getString(key);
    }

    public String getProperty(String key, String defaultValue) {
        return parameters.getString(key, defaultValue);
    }

    public Object get(Object key) {
        return parameters.getString((String)key);
    }

    /**
     * The overridden put never writes to the inherited table, so there is nothing to rehash.
     */
    protected void rehash() {
        // do nothing
    }

    public Object put(Object key, Object value) {
        // Both key and value are cast to String. The result is the previous value, or null if
        // the key was absent.
        Object previous = parameters.containsName((String)key) ? parameters.getString((String)key) : null;
        parameters.setString((String)key, (String)value);
        return previous;
    }

    public Object remove(Object key) {
        return parameters.remove((String)key);
    }

    /**
     * Unlike put, keys and values pass through StringUtilities.getString instead of a cast, and
     * each entry is written by its own setString call.
     */
    public void putAll(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            this.parameters.setString(StringUtilities.getString(entry.getKey()), StringUtilities.getString(entry.getValue()));
        }
    }

    public void clear() {
        parameters.clear();
    }

    /**
     * Shows the wrapped parameters rather than the inherited table.
     */
    public String toString() {
        return parameters.toString();
    }

    /**
     * Copying names into a LinkedHashSet keeps their getNames order; removing from the returned
     * set does not touch the parameters.
     */
    public Set<Object> keySet() {
        Collection<?> names = parameters.getNames();
        return new LinkedHashSet<Object>(names);
    }

    public Set<Map.Entry<Object,Object>> entrySet() {
        // The set itself is a fresh copy, one EntryImpl per name, but each entry reads and writes
        // its value live through parameters.
        Set<Map.Entry<Object,Object>> entries = CollectionUtilities.newSet();
        Collection<String> names = parameters.getNames();
        for(final String name : names) {
            entries.add(new EntryImpl(name));
        }
        return entries;
    }

    public Collection<Object> values() {
        Collection<?> values = parameters.getValues();
        return new ArrayList<Object>(values);
    }

    /**
     * An entry keeps only the name, so getValue sees changes made to the parameters after entrySet
     * was called.
     */
    class EntryImpl implements Map.Entry<Object,Object> {

        private String name;

        EntryImpl(String name) {
            this.name = name;
        }

        public Object getKey() {
            return name;
        }

        public Object getValue() {
            return parameters.getString(name);
        }

        public Object setValue(Object value) {
            // setValue writes through to parameters and returns the previous value.
            Object previous = parameters.containsName(this.name) ? parameters.getString(this.name) : null;
            // The new value goes through StringUtilities.getString rather than a cast.
            parameters.setString(this.name, StringUtilities.getString(value));
            return previous;
        }

    }

}
