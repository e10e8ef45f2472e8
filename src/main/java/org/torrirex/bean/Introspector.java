/*
 * Contract for building and caching class descriptors for one strategy; getProperty and
 * findProperty look up a single property by name.
 */
package org.torrirex.bean;

@SuppressWarnings("unused")
public interface Introspector
{
	Strategy getStrategy();

	@SuppressWarnings("unchecked")
	BeanDescriptor getBean(Class<?> beanClass) throws IntrospectionException;

	@SuppressWarnings("unchecked")
	PropertyDescriptor getProperty(Class<?> beanClass, String name) throws IntrospectionException;

	@SuppressWarnings("unchecked")
	PropertyDescriptor findProperty(Class<?> beanClass, String name) throws IntrospectionException;

	void clearCache();
}
