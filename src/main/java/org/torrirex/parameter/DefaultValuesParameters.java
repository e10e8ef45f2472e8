/*
 * Layers a writable parameters over a second one that supplies fallback values. Reads check the
 * first and fall back to the second. Writes, removals and clear reach only the first, so the
 * defaults are never changed through this view.
 */
package org.torrirex.parameter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class DefaultValuesParameters extends AbstractParameters {

    private Parameters defaultValuesParameters;

    private Parameters parameters;

    public DefaultValuesParameters(Parameters parameters,
            Parameters defaultValuesParameters) {
        this.parameters = parameters;
        this.defaultValuesParameters = defaultValuesParameters;
    }

    public Parameters getParameters() {
        return this.parameters;
    }

    public Parameters getDefaultValuesParameters() {
        return this.defaultValuesParameters;
    }

    @Override
    public boolean containsName(String name) {
        // True when either layer holds the name, so names from the defaults are still reported
        // after clear().
        return this.parameters.containsName(name)
                || this.defaultValuesParameters.containsName(name);
    }

    @Override
    public boolean isEmpty() {
        return this.defaultValuesParameters.isEmpty()
                && this.parameters.isEmpty();
    }

    @Override
    protected void doClear() {
        this.parameters.clear();
    }

    @Override
    public int size() {
        // A name in both layers counts twice: {x} over defaults {x, y} gives 3, while getNames()
        // returns 2.
        return this.parameters.size() + this.defaultValuesParameters.size();
    }

    @Override
    protected String doRemove(String key) {
        // Only the primary loses the name: with x=1 over a default x=0, remove("x") returns 1 and
        // later reads give 0.
        return this.parameters.remove(key);
    }

    @Override
    protected String doGetString(String name) {
        // A primary that holds the name wins even when a default exists.
        if (this.parameters.containsName(name)) {
            return this.parameters.getString(name);
        }
        return this.defaultValuesParameters.getString(name);
    }

    @Override
    protected Parameters doSetString(String key, String value) {
        // Returns the primary rather than this; the public setters ignore this result.
        return this.parameters.setString(key, value);
    }

    @Override
    public Collection<String> getNames() {
        Set<String> keys = new HashSet<String>();
        keys.addAll(this.parameters.getNames());
        keys.addAll(this.defaultValuesParameters.getNames());
        return keys;
    }
}
