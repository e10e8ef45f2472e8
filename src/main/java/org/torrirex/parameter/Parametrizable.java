package org.torrirex.parameter;

/**
 * Identifies an object as having a {@link Parameters} object.
 */
public interface Parametrizable {

    /**
     * Returns true if the object has an associated instance of Parameters.
     * 
     * @return True if a Parameters instance has been associated to this object,
     *         false otherwise.
     */
    public boolean hasParameters();

    /**
     * Obtains the object's associated Parameters instance.
     * 
     * @return The associated instance
     */
    public Parameters getParameters();

    /**
     * Associates a Parameters object with this instance of this class.
     * 
     * @param parameters
     *            The parameters instance to use
     */
    public void setParameters(Parameters parameters);

}
