/*
 * Checked exception for failed property lookups and accessor checks.
 */
package org.torrirex.bean;

@SuppressWarnings("unused")
public class IntrospectionException extends Exception
{
	public IntrospectionException(String message)
	{
		super(message);
	}
}
