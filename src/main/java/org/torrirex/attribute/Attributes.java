/*
 * Marker type: Attributes are Parameters with no added members.
 */
package org.torrirex.attribute;

import org.torrirex.parameter.Parameters;

@SuppressWarnings("unused")
public interface Attributes extends Parameters
{

}
