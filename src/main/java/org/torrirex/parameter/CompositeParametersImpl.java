/*
 * Presents one primary parameters plus an ordered list of member parameters as a single view.
 * Lookups check the primary first and then the members in the order they were added, while writes
 * go only to the primary. Each added member gets a forwarding listener, so its change events are
 * fired again from this composite until it is removed or detached.
 */
package org.torrirex.parameter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

class CompositeParametersImpl extends AbstractParameters implements
        CompositeParameters {

    /**
     * Members in insertion order; the order decides which member answers a lookup when several
     * hold the same name.
     */
    protected List<Parameters> compositeParameters = CollectionUtilities
            .newConcurrentList();
    /**
     * Primary store; it receives every write, and its values win over any member's.
     */
    private Parameters parameters;

    public CompositeParametersImpl(boolean threadSafe) {
        // Builds a fresh primary store, passing the thread-safety flag through.
        this(new HashMapParameters(threadSafe));
    }

    public CompositeParametersImpl(Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        this.parameters = parameters;
    }

    @Override
    public Parameters getParameters() {
        return this.parameters;
    }

    @Override
    public void setParameters(Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        this.parameters = parameters;
    }

    @Override
    public boolean containsName(String name) {
        if (this.parameters.containsName(name)) {
            return true;
        }
        for (Parameters parameters : this.compositeParameters) {
            if (parameters.containsName(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        // Plain sum, so a name held in several stores counts once per store: primary {a} with
        // member {a, b} gives 3, while getNames() has 2 entries.
        int size = 0;
        for (Parameters parameters : this.compositeParameters) {
            size += parameters.size();
        }
        size += this.parameters.size();
        return size;
    }

    @Override
    public boolean isEmpty() {
        // Returns false at once when the primary has values; otherwise every member must also be
        // empty.
        boolean empty = this.parameters.isEmpty();
        if (!empty) {
            return false;
        }
        for (Parameters parameters : this.compositeParameters) {
            empty &= parameters.isEmpty();
        }
        return empty;
    }

    @Override
    protected String doRemove(String name) {
        // Each member holding the name fires its own REMOVED event, which reaches this composite's
        // listeners through the forwarder. Only the primary's old value is returned, so a name
        // held only by members yields null and no second event from here.
        for (Parameters parameters : this.compositeParameters) {
            if (parameters.containsName(name)) {
                parameters.remove(name);
            }
        }
        return this.parameters.remove(name);
    }

    @Override
    protected String doGetString(String name) {
        // The primary wins, then the first member in list order that holds the name: with no a in
        // the primary and members [{a=1}, {a=2}], the result is 1.
        if (this.parameters.containsName(name)) {
            return this.parameters.getString(name);
        }
        for (Parameters parameters : this.compositeParameters) {
            if (parameters.containsName(name)) {
                return parameters.getString(name);
            }
        }
        return null;
    }

    @Override
    protected Parameters doSetString(String key, String value) {
        // Members are never written; a later read still sees this value because the primary is
        // checked first.
        this.parameters.setString(key, value);
        return this;
    }

    @Override
    public Collection<String> getNames() {
        // The set drops names shared between stores, and its iteration order is unspecified.
        Set<String> names = new HashSet<String>();
        names.addAll(this.parameters.getNames());
        for (Parameters parameters : this.compositeParameters) {
            names.addAll(parameters.getNames());
        }
        return names;
    }

    @Override
    public void removeAll() {
        // Detaches the forwarders before emptying the list; the members themselves keep their
        // values.
        for (Parameters parameters : this.compositeParameters) {
            this.releaseEventsFrom(parameters);
        }
        this.compositeParameters.clear();
    }

    @Override
    public void addParameters(Parameters parameters) {
        this.compositeParameters.add(parameters);
        this.captureEventsFrom(parameters);
    }

    @Override
    public void removeParameters(Parameters parameters) {
        this.compositeParameters.remove(parameters);
        // Members must extend AbstractParameters, since releaseEventsFrom casts them to reach
        // their listener list.
        this.releaseEventsFrom(parameters);
    }

    @Override
    protected void doClear() {
        // Clears the primary, then detaches every member without clearing it, so after clear()
        // member values are no longer visible through this view.
        this.parameters.clear();
        this.removeAll();
    }
}
