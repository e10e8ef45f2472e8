package org.torrirex.parameter;

/**
 * Records modifications in parameters transactions.
 */
public interface Transaction extends Parameters {

    boolean isComplete();

    /**
     * Applies the recorded changes and fires the change event.
     */
    void commit();

    void ends();
}
