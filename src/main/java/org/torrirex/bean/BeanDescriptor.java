/*
 * Read-only description of one class's properties and of the strategy that produced it.
 */
package org.torrirex.bean;

import java.util.Collection;

@SuppressWarnings("unused")
public interface BeanDescriptor
{
	Strategy getStrategy();

	Class<?> getBeanClass();

	PropertyDescriptor findProperty(String name);

	PropertyDescriptor getProperty(String name) throws IntrospectionException;

	Collection<PropertyDescriptor> getProperties();

	int getPropertyCount();
}
