package org.torrirex.bean;

/**
 * Introspector strategies.
 */
public enum Strategy {
    /**
     * Java bean spec.
     */
    BEAN,

    /**
     * Method pattern as with builder.
     */
    BUILDER
}
