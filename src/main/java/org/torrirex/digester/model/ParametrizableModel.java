package org.torrirex.digester.model;

import org.torrirex.parameter.Parametrizable;

/**
 * Models whose instances are parametrizable should implement this interface.
 * Upon creation of an instance from this model, the object can receive
 * parameters from its model
 * 
 * 
 */
public interface ParametrizableModel extends Model, Parametrizable {
}
