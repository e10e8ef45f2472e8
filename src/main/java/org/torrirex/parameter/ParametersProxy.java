package org.torrirex.parameter;

import java.util.Collection;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * Protective implementation of a Parameters object that delegates on an inner
 * Parameters object.
 */
public class ParametersProxy extends AbstractParameters {

    /**
     * The parameters instance on which this proxy instance relies
     */
    protected Parameters parameters;

    /**
     * This leaves parameters null, so every delegating method throws ParametersException until
     * setParameters is called.
     */
    public ParametersProxy() {
    }

    /**
     * Constructs a ParametersProxy instance.
     * 
     * @param parameters
     *            The Parameters instance that will act as an inner proxy for
     *            this instance's methods
     */
    public ParametersProxy(Parameters parameters) {
        setParameters(parameters);
    }

    /*
     * Aux method to avoid NPEs when using the wrapped parameters
     */
    public final Parameters getParameters() {
        if (this.parameters == null) {
            throw new ParametersException("Proxy configuration must exists");
        }
        return this.parameters;
    }

    /*
     * Aux method used when calling protected methods of AbstractParameters
     * which require the child class to be an AbstractParameters instance.
     */
    protected final AbstractParameters getAbstractParameters() {
        // The type check runs before the cast, so a wrapped instance that is not an
        // AbstractParameters is rejected through ArgumentUtilities.
        ArgumentUtilities.validateType(this.parameters,
                AbstractParameters.class, "parameters");
        return (AbstractParameters) this.parameters;
    }

    /**
     * Sets the configuration instance to proxy. Once set, this instance's
     * methods will be delegated to the Parameters instance passed as argument.
     * 
     * @param parameters
     *            The Parameters instance that will act as an inner proxy for
     *            this instance's methods
     */
    public final void setParameters(Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        if (this.parameters != null) { // stop listening to events from the previous parameters
            // The old source is released before the new one is captured, so listeners of this
            // proxy stop hearing from the replaced instance.
            releaseEventsFrom(this.parameters);
        }
        this.parameters = parameters;
        // Changes made through this proxy reach its listeners once, forwarded from the wrapped
        // instance.
        setFireChangeEvents(false);
        captureEventsFrom(this.parameters);
    }

    @Override
    public final boolean containsName(String name) {
        return getParameters().containsName(name);
    }

    @Override
    public final boolean isEmpty() {
        return getParameters().isEmpty();
    }

    @Override
    protected final void doClear() {
        // validateChanges runs before delegating; UnmodifiableParameters relies on this to block
        // every write.
        validateChanges();
        getParameters().clear();
    }

    /**
     * Base hook for subclasses to determine whether changes can be written to
     * the instance.
     */
    protected void validateChanges() {
        // do nothing by default
    }

    public final int size() {
        return getParameters().size();
    }

    @Override
    protected final String doRemove(String key) {
        validateChanges();
        return getParameters().remove(key);
    }

    @Override
    protected final String doGetString(String name) {
        return getParameters().getString(name);
    }

    @Override
    protected final Parameters doSetString(String key, String value) {
        validateChanges();
        getParameters().setString(key, value);
        // This returns the proxy, not the wrapped instance, so chained setters keep passing
        // through validateChanges.
        return this;
    }

    public final Collection<String> getNames() {
        // Returns whatever the wrapped instance returns; HashMapParameters gives a snapshot copy.
        return getParameters().getNames();
    }

}
