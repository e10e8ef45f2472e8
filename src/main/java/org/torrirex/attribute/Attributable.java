/*
 * Lets an object report, fetch and replace its attribute set.
 */
package org.torrirex.attribute;

@SuppressWarnings("unused")
public interface Attributable
{
	boolean hasAttributes();

	Attributes getAttributes();

	void setAttributes(Attributes attributes);
}
