/*
 * Adapts a Parameters instance to the Map interface without copying it: size, clear, isEmpty,
 * containsKey, get, remove and put go straight to the wrapped instance, so changes show on both
 * sides. Keys become names through toString, stored values become Strings, and values read back
 * are those Strings cast unchecked to V.
 */
package org.torrirex.parameter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * An adapter for a Map instance which proxies a {@link Parameters} instance.
 * 
 */
class Parameters2Map<K,V> implements Map<K,V> {

    private Parameters parameters;

    /**
     * Constructs a Parameters2Map instance.
     * 
     * @param parameters
     *            The Parameters instance on which to base the Map
     */
    public Parameters2Map(Parameters parameters) {
        this.parameters = parameters;
    }

    public int size() {
        return parameters.size();
    }

    public void clear() {
        parameters.clear();
    }

    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    public boolean containsKey(Object key) {
        // A null key can never match a name, so it yields false here and null from get, remove and
        // put, which leave the parameters untouched.
        if (key==null) return false;
        return parameters.containsName(key.toString());
    }

    public boolean containsValue(Object value) {
        throw new IllegalAccessError("Unimplemented");
    }

    public Collection<V> values() {
        throw new IllegalAccessError("Unimplemented");
    }

    @SuppressWarnings("unchecked")
    public void putAll(Map map) {
        throw new IllegalAccessError("Unimplemented");
    }

    public Set<Map.Entry<K, V>> entrySet() {
        throw new IllegalAccessError("Unimplemented");
    }

    public Set<K> keySet() {
        throw new IllegalAccessError("Unimplemented");
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        if (key==null) return null;
        return (V) parameters.getString(key.toString());
    }

    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        if (key==null) return null;
        return (V) parameters.remove(key.toString());
    }

    public V put(K key, V value) {
        if (key==null) return null;
        // The old value is captured before the write so it can be returned; e.g. put("a", 5) over
        // a=1 stores "5" and returns "1".
        V previous = containsKey(key) ? get(key) : null;
        if (value==null) {
            this.parameters.setString(key.toString(), null);
        } else {
            this.parameters.setString(key.toString(), value.toString());
        }
        return previous;
    }
}
