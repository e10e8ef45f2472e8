/*
 * Combines one main parameters with extra member parameters managed as a group.
 */
package org.torrirex.parameter;

public interface CompositeParameters extends Parameters {

    Parameters getParameters();

    void setParameters(Parameters parameters);

    void addParameters(Parameters parameters);

    void removeParameters(Parameters parameters);

    void removeAll();
}
