/*
 * Caches bean descriptors per class and leaves building them to subclasses. getBean is the one
 * path to a descriptor: it checks the cache, calls getBeanDescriptor on a miss or a cleared
 * reference, stores the result, and logs the properties at debug level. findProperty and
 * getProperty both go through getBean and then defer to the descriptor, so what happens for an
 * unknown name is the descriptor's rule. clearCache drops every entry, so the next lookup
 * rebuilds.
 */
package org.torrirex.bean;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

@SuppressWarnings("unused")
public abstract class AbstractIntrospector implements Introspector
{
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractIntrospector.class);

	/**
	 * Weak keys stop the cache from holding classes by their key, and descriptors are held softly
	 * so they do not hold their key either. WeakHashMap is not thread-safe
	 * by itself, so it is wrapped in a synchronized map.
	 */
	private Map<Class<?>, SoftReference<BeanDescriptor>> beanCache = Collections.synchronizedMap(new WeakHashMap<Class<?>, SoftReference<BeanDescriptor>>());

	@Override
	@SuppressWarnings("unchecked")
	public BeanDescriptor getBean(Class<?> beanClass) throws IntrospectionException
	{
		ArgumentUtilities.validateIfNotNull(beanClass, "beanClass");

		SoftReference<BeanDescriptor> reference = beanCache.get(beanClass);
		// The garbage collector may have cleared the soft reference, in which case get returns
		// null and the descriptor is rebuilt below.
		BeanDescriptor beanDescriptor = reference != null ? reference.get() : null;
		if (beanDescriptor != null)
		{
			return beanDescriptor;
		}

		// No lock covers the whole check-then-put, so concurrent misses on one class can each
		// build a descriptor; whichever put runs last stays cached.
		beanDescriptor = getBeanDescriptor(beanClass);

		beanCache.put(beanClass, new SoftReference<BeanDescriptor>(beanDescriptor));

		// Guarded so the property walk runs only when debug output will be written.
		if (LOGGER.isDebugEnabled())
		{
			dumpBeanProperties(beanClass, beanDescriptor);
		}

		return beanDescriptor;
	}

	@Override
	@SuppressWarnings("unchecked")
	public PropertyDescriptor findProperty(Class<?> beanClass, String name) throws IntrospectionException
	{
		ArgumentUtilities.validateIfNotNull(beanClass, "beanClass");

		BeanDescriptor beanDescriptor = getBean(beanClass);
		return beanDescriptor.findProperty(name);
	}

	@Override
	public PropertyDescriptor getProperty(Class<?> beanClass, String name) throws IntrospectionException
	{
		ArgumentUtilities.validateIfNotNull(beanClass, "beanClass");

		BeanDescriptor beanDescriptor = getBean(beanClass);
		return beanDescriptor.getProperty(name);
	}

	@Override
	public void clearCache()
	{
		beanCache.clear();
	}

	/**
	 * Called only on a cache miss; the result is cached and, with debug logging on, walked for its
	 * properties at once.
	 */
	protected abstract BeanDescriptor getBeanDescriptor(Class<?> beanClass) throws IntrospectionException;

	private void dumpBeanProperties(Class<?> beanClass, BeanDescriptor beanDescriptor)
	{
		LOGGER.debug("Bean '%s' was loaded with '%s', it has %d properties", beanClass.getName(),
				ClassUtilities.shortClassName(getClass()), beanDescriptor.getPropertyCount());

		Collection<PropertyDescriptor> properties = beanDescriptor.getProperties();
		for (PropertyDescriptor property : properties)
		{
			LOGGER.debug(" - Name = '%s', Type = '%s', Read = '%s', Write = '%s", property.getName(), property.getPropertyType()
					.getName(), property.getReadMethod(), property.getWriteMethod());
		}
	}
}
