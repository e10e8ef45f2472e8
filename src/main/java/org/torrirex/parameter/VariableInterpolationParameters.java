/*
 * Wraps a Parameters store and expands variables in values when they are read. doGetString passes
 * the raw stored value to StringUtilities.replaceVariables, with a context whose lookups return
 * other raw values from the same store. Every other operation delegates unchanged, so names, size
 * and writes see the data without interpolation.
 */
package org.torrirex.parameter;

import java.util.Collection;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * Parameters that interpolate automatically variables.
 */
public class VariableInterpolationParameters extends AbstractParameters {

    private static Logger LOGGER = LoggerFactory.getLogger(VariableInterpolationParameters.class);

    private Parameters parameters;
    private StringUtilities.VariableContext context = new VariableContextImpl();

    public VariableInterpolationParameters(boolean threadSafe) {
        // The flag selects whether the backing store created by ParameterUtilities.newParameters
        // is thread safe.
        this(ParameterUtilities.newParameters(threadSafe));
    }

    public VariableInterpolationParameters(Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        this.parameters = parameters;
    }

    @Override
    protected String doRemove(String name) {
        return parameters.remove(name);
    }

    @Override
    protected Parameters doSetString(String name, String value) {
        // Returns whatever the wrapped store's setString returns, not this wrapper.
        return parameters.setString(name, value);
    }

    @Override
    protected void doClear() {
        parameters.clear();
    }

    @Override
    public boolean containsName(String name) {
        return parameters.containsName(name);
    }

    @Override
    public int size() {
        return parameters.size();
    }

    @Override
    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    @Override
    public Collection<String> getNames() {
        return parameters.getNames();
    }

    @Override
    protected String doGetString(String name) {
        // Only the value of the requested name is expanded; the wrapped store keeps the unexpanded
        // text.
        return StringUtilities.replaceVariables(parameters.getString(name), context);
    }

    //-- inner classes --------------------------------------------------------

    class VariableContextImpl implements StringUtilities.VariableContext {

        @Override
        public String getValue(String name) {
            // Variable values are fetched from the wrapped store as stored, not re-interpolated by
            // this wrapper.
            return parameters.getString(name);
        }
    }
}
