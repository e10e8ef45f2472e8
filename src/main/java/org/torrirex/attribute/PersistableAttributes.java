/*
 * Joins the PersistableParameters contract with the Attributes type.
 */
package org.torrirex.attribute;

import org.torrirex.parameter.PersistableParameters;

@SuppressWarnings("unused")
public interface PersistableAttributes extends PersistableParameters, Attributes
{

}
