/*
 * Exposes a slice of another Parameters store in which every name is read and written relative to
 * a dot-terminated prefix. Lookups, removals and writes prepend the prefix and delegate to the
 * wrapped store. getNames, size and isEmpty scan the wrapped store's names and strip the prefix.
 * Changes made here therefore show up directly in the wrapped store, and changes made there show
 * up here.
 */
package org.torrirex.parameter;

import java.util.Collection;
import java.util.List;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

/**
 * View over the parameters whose names start with a given prefix.
 */
class SubsetParameters extends AbstractParameters {

    private Parameters parameters;
    private String     namePrefix;

    protected SubsetParameters(Parameters parameters, String namePrefix) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        ArgumentUtilities.validateIfNotNull(namePrefix, "namePrefix");

        this.parameters = parameters;
        // A dot is appended only when it is missing, so "db" and "db." both become "db." and the
        // key "url" then maps to "db.url".
        if (!namePrefix.endsWith(".")) {
            namePrefix = namePrefix + ".";
        }
        this.namePrefix = namePrefix;
    }

    protected Parameters getParameters() {
        return this.parameters;
    }

    protected String getNamePrefix() {
        return this.namePrefix;
    }

    private String getRealKey(String key) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(namePrefix).append(key);
        return buffer.toString();
    }

    public boolean containsName(String name) {
        return parameters.containsName(getRealKey(name));
    }

    public boolean isEmpty() {
        // Both isEmpty and size rebuild the full list of names on each call, so their cost grows
        // with the size of the wrapped store.
        return getNames().isEmpty();
    }

    public int size() {
        return getNames().size();
    }

    protected void doClear() {
        for (String name: parameters.getNames()) {
            // Only names that carry the prefix are removed; names outside the subset stay.
            if (name.startsWith(namePrefix)) {
                parameters.remove(name);
            }
        }
    }

    protected String doRemove(String key) {
        return parameters.remove(getRealKey(key));
    }

    protected String doGetString(String name) {
        return parameters.getString(getRealKey(name));
    }

    protected Parameters doSetString(String key, String value) {
        this.parameters.setString(getRealKey(key), value);
        return this;
    }

    public Collection<String> getNames() {
        // Half the wrapped store's size is just an initial capacity; the list grows as needed.
        List<String> newKeys = CollectionUtilities.newList(parameters.size() / 2);
        int prefixLength = namePrefix.length();
        for (String name: parameters.getNames()) {
            if (name.startsWith(namePrefix)) {
                // Names come back without the prefix ("db.url" yields "url"), so they can be
                // passed straight back to this view's methods.
                newKeys.add(name.substring(prefixLength));
            }
        }
        return newKeys;
    }
}
