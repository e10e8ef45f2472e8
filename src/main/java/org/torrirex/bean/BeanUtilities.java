/*
 * Reads and writes bean properties by name through two static, replaceable introspectors, one for
 * the BEAN strategy and one for BUILDER. Each property call resolves a PropertyDescriptor from the
 * bean's runtime class, then invokes its read or write method reflectively and wraps reflection
 * failures in InvocationException. When no strategy is given, the bean introspector is tried first
 * and the builder introspector only if the bean introspector has no such property. The setters
 * accept any value, including null, and lookups need both introspectors to be non-null.
 */
package org.torrirex.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.torrirex.exception.UnhandledEnumException;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.ObjectUtilities;
import org.torrirex.utilities.converter.ConverterUtilities;
import org.torrirex.utilities.reflect.InvocationException;

@SuppressWarnings("unused")
public class BeanUtilities
{
	private static Logger LOGGER = LoggerFactory.getLogger(BeanUtilities.class);

	private static Introspector beanIntrospector;

	private static Introspector builderIntrospector;


	/**
	 * Defaults are JavaIntrospector for BEAN and BuilderIntrospector for BUILDER.
	 */
	static
	{
		beanIntrospector = new JavaIntrospector();
		builderIntrospector = new BuilderIntrospector();
	}

	public static Introspector getBeanIntrospector()
	{
		return beanIntrospector;
	}

	public static void setBeanIntrospector(Introspector beanIntrospector)
	{
		BeanUtilities.beanIntrospector = beanIntrospector;
	}

	public static Introspector getBuilderIntrospector()
	{
		return builderIntrospector;
	}

	public static void setBuilderIntrospector(Introspector builderIntrospector)
	{
		BeanUtilities.builderIntrospector = builderIntrospector;
	}

	public static void clearCache()
	{
		// Null checks are needed because the setters accept null.
		if (beanIntrospector != null)
		{
			beanIntrospector.clearCache();
		}
		if (builderIntrospector != null)
		{
			builderIntrospector.clearCache();
		}
	}

	public static BeanDescriptor getBean(Class<?> beanClass, Strategy strategy) throws IntrospectionException
	{
		// Unlike the property methods, this needs a strategy: a switch on a null enum throws
		// NullPointerException.
		switch (strategy)
		{
			case BEAN:
				return beanIntrospector.getBean(beanClass);
			case BUILDER:
				return builderIntrospector.getBean(beanClass);
			default:
				throw new UnhandledEnumException(strategy);
		}
	}

	public static Object getProperty(Object bean, String property) throws IntrospectionException, InvocationException
	{
		// A null strategy means bean first, then builder; see getPropertyDescriptor.
		return getProperty(bean, property, null);
	}

	public static Object getProperty(Object bean, String property, Strategy strategy) throws IntrospectionException,
			InvocationException
	{
		ArgumentUtilities.validateIfNotNull(bean, "bean");
		// The runtime class is used, so a subclass's own properties are seen even when bean is
		// typed as a supertype.
		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(bean.getClass(), property, strategy);

		Method readMethod = propertyDescriptor.getReadMethod();
		// A property can have only a write method, and reading it then throws
		// IntrospectionException instead of returning null.
		if (readMethod == null)
		{
			throw new IntrospectionException("Object " + bean.toString() + " doesn't have a read method for " + property);
		}
		try
		{
			// Exceptions thrown by the getter itself arrive inside InvocationTargetException and
			// are wrapped like access failures.
			return readMethod.invoke(bean);
		}
		catch (IllegalAccessException e)
		{
			throw new InvocationException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new InvocationException(e);
		}
	}

	public static void setProperty(Object bean, String property, Object value) throws IntrospectionException,
			InvocationException
	{
		setProperty(bean, property, value, null);
	}

	public static boolean exists(Object bean, String property) throws IntrospectionException, InvocationException
	{
		return exists(bean, property, null);
	}

	public static boolean exists(Object bean, String property, Strategy strategy) throws IntrospectionException,
			InvocationException
	{
		ArgumentUtilities.validateIfNotNull(bean, "bean");
		// Uses the find path, so a missing property gives false instead of an
		// IntrospectionException.
		PropertyDescriptor propertyDescriptor = findPropertyDescriptor(bean.getClass(), property, strategy);
		return propertyDescriptor != null;
	}

	public static boolean isReadable(Object bean, String property) throws IntrospectionException, InvocationException
	{
		return isReadable(bean, property, null);
	}

	public static boolean isReadable(Object bean, String property, Strategy strategy) throws IntrospectionException,
			InvocationException
	{
		ArgumentUtilities.validateIfNotNull(bean, "bean");
		// Unlike exists, a missing property throws here, because getPropertyDescriptor ends with
		// getProperty.
		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(bean.getClass(), property, strategy);
		return propertyDescriptor.getReadMethod() != null;
	}

	public static boolean isWritable(Object bean, String property) throws IntrospectionException, InvocationException
	{
		return isWritable(bean, property, null);
	}

	public static boolean isWritable(Object bean, String property, Strategy strategy) throws IntrospectionException,
			InvocationException
	{
		ArgumentUtilities.validateIfNotNull(bean, "bean");
		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(bean.getClass(), property, strategy);
		return propertyDescriptor.getWriteMethod() != null;
	}

	/**
	 * Compares two objects by one property with the default strategy order. A null argument or a
	 * failed read logs a warning and returns 0, so the pair counts as equal; otherwise the two
	 * values go to ObjectUtilities.compare.
	 */
	public static int compare(Object o1, Object o2, String property)
	{
		if (o1 != null && o2 != null)
		{
			Object propertyValue1 = null;
			Object propertyValue2 = null;

			try
			{
				propertyValue1 = BeanUtilities.getProperty(o1, property);
			}
			catch (Exception e)
			{
				LOGGER.warn("Failed to get property '" + property + " from " + o1.getClass());
				return 0;
			}

			try
			{
				propertyValue2 = BeanUtilities.getProperty(o2, property);
			}
			catch (Exception e)
			{
				LOGGER.warn("Failed to get property '" + property + " from " + o2.getClass());
				return 0;
			}

			return ObjectUtilities.compare(propertyValue1, propertyValue2);
		}
		else
		{
			LOGGER.warn("Rows are NULL");
			return 0;
		}
	}

	public static void setProperty(Object bean, String property, Object value, Strategy strategy)
			throws IntrospectionException, InvocationException
	{
		ArgumentUtilities.validateIfNotNull(bean, "bean");
		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(bean.getClass(), property, strategy);

		Method writeMethod = propertyDescriptor.getWriteMethod();
		if (writeMethod == null)
		{
			throw new IntrospectionException("Object " + bean.toString() + " doesn't have a write method for " + property);
		}

		// Exactly one parameter is required so the converted value can be passed as the only
		// argument.
		int parameters = writeMethod.getParameterTypes().length;
		if (parameters != 1)
		{
			throw new IntrospectionException(String.format("Write method '%s' has more parameters (%d) than expected",
					writeMethod.getName(), writeMethod.getParameterTypes().length));
		}

		try
		{
			// Conversion targets the setter's declared parameter type, so a caller may pass a
			// value of another type when ConverterUtilities handles that pair.
			value = ConverterUtilities.convert(value, writeMethod.getParameterTypes()[0]);
			writeMethod.invoke(bean, value);
		}
		catch (IllegalAccessException e)
		{
			throw new InvocationException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new InvocationException(e);
		}
	}

	@SuppressWarnings("resource")
	private static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String property, Strategy strategy)
			throws IntrospectionException
	{
		// With no strategy, a property the bean introspector cannot find falls back to the builder
		// introspector, whose getProperty throws if it fails too. Example: a class with field name
		// and methods name() and name(String) but no getName may not be found as a bean property;
		// the builder descriptor then pairs those two methods with the field.
		if (strategy == null)
		{
			BeanDescriptor beanDescriptor = beanIntrospector.getBean(beanClass);
			PropertyDescriptor propertyDescriptor = beanDescriptor.findProperty(property);
			if (propertyDescriptor != null)
			{
				return propertyDescriptor;
			}

			beanDescriptor = builderIntrospector.getBean(beanClass);
			return beanDescriptor.getProperty(property);
		}

		BeanDescriptor beanDescriptor;
		// An explicit strategy uses getProperty, so a missing property throws instead of falling
		// back.
		switch (strategy)
		{
			case BEAN:
				beanDescriptor = beanIntrospector.getBean(beanClass);
				return beanDescriptor.getProperty(property);
			case BUILDER:
				beanDescriptor = builderIntrospector.getBean(beanClass);
				return beanDescriptor.getProperty(property);
			default:
				throw new UnhandledEnumException(strategy);
		}
	}

	private static PropertyDescriptor findPropertyDescriptor(Class<?> beanClass, String property, Strategy strategy)
			throws IntrospectionException
	{
		// Same fallback as getPropertyDescriptor, but every step uses findProperty, so with the
		// default builder introspector a property neither side knows yields null.
		if (strategy == null)
		{
			BeanDescriptor beanDescriptor = beanIntrospector.getBean(beanClass);
			PropertyDescriptor propertyDescriptor = beanDescriptor.findProperty(property);
			if (propertyDescriptor != null)
			{
				return propertyDescriptor;
			}

			beanDescriptor = builderIntrospector.getBean(beanClass);
			return beanDescriptor.findProperty(property);
		}

		BeanDescriptor beanDescriptor;
		switch (strategy)
		{
			case BEAN:
				beanDescriptor = beanIntrospector.getBean(beanClass);
				return beanDescriptor.findProperty(property);
			case BUILDER:
				beanDescriptor = builderIntrospector.getBean(beanClass);
				return beanDescriptor.findProperty(property);
			default:
				throw new UnhandledEnumException(strategy);
		}
	}
}
