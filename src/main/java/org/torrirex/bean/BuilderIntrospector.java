/*
 * Builds property descriptors for builder-style classes from their declared fields, walking the
 * superclass chain up to but not including Object. For each field it looks up public methods named
 * exactly like the field: one taking a single argument of the field's type is the writer, and one
 * taking no arguments is the reader. A field gets a descriptor even when neither method exists,
 * and both of its methods then stay null. The descriptor is fully built in its constructor before
 * AbstractIntrospector caches it.
 */
package org.torrirex.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * A very basic implementation that searches properties by looking for nullary
 * methods with the same name (get) and unary method with the same name (set)
 */
@SuppressWarnings("unused")
class BuilderIntrospector extends AbstractIntrospector
{
	@Override
	public Strategy getStrategy()
	{
		return Strategy.BUILDER;
	}

	@Override
	protected BeanDescriptor getBeanDescriptor(Class<?> beanClass) throws IntrospectionException
	{
		BeanDescriptorImpl beanDescriptor = new BeanDescriptorImpl(beanClass);
		beanDescriptor.setStrategy(getStrategy());
		return beanDescriptor;
	}

	static class PropertyDescriptorImpl implements PropertyDescriptor
	{
		private String name;
		private Class<?> propertyType;

		private Method writeMethod;
		private Method readMethod;

		PropertyDescriptorImpl(String name, Class<?> propertyType)
		{
			this.name = name;
			this.propertyType = propertyType;
		}

		public String getName()
		{
			return name;
		}

		public Class<?> getPropertyType()
		{
			return propertyType;
		}

		public Method getWriteMethod()
		{
			return writeMethod;
		}

		public void setWriteMethod(Method writeMethod)
		{
			this.writeMethod = writeMethod;
		}

		public Method getReadMethod()
		{
			return readMethod;
		}

		public void setReadMethod(Method readMethod)
		{
			this.readMethod = readMethod;
		}
	}

	static class BeanDescriptorImpl extends AbstractBeanDescriptor
	{
		private Class<?> beanClass;
		private Map<String, PropertyDescriptor> propertyDescriptors = new HashMap<>();

		BeanDescriptorImpl(Class<?> beanClass)
		{
			this.beanClass = beanClass;
			readProperties(beanClass);
		}

		@Override
		public Class<?> getBeanClass()
		{
			return beanClass;
		}

		@Override
		public PropertyDescriptor findProperty(String name)
		{
			ArgumentUtilities.validateIfNotNull(name, "name");
			return propertyDescriptors.get(name);
		}

		@Override
		public PropertyDescriptor getProperty(String name) throws IntrospectionException
		{
			ArgumentUtilities.validateIfNotNull(name, "name");
			PropertyDescriptor propertyDescriptor = propertyDescriptors.get(name);
			if (propertyDescriptor == null)
			{
				throw new IntrospectionException(String.format("Invalid property name '%s' in class '%s'", name, getBeanClass()
						.getName()));
			}
			return propertyDescriptor;
		}

		@Override
		public Collection<PropertyDescriptor> getProperties()
		{
			// Returns the map's live values view, not a copy.
			return propertyDescriptors.values();
		}

		private void readProperties(Class<?> beanClass)
		{
			// getDeclaredFields includes private and static fields, so each of them becomes a
			// property name.
			Field[] declaredFields = beanClass.getDeclaredFields();
			for (Field declaredField : declaredFields)
			{
				String fieldName = declaredField.getName();

				PropertyDescriptorImpl propertyDescriptor = new PropertyDescriptorImpl(fieldName, declaredField.getType());
				try
				{
					// getMethod sees only public methods, inherited ones included, and the
					// parameter type must match exactly: a field int count needs count(int), not
					// count(Integer).
					Method method = beanClass.getMethod(fieldName, declaredField.getType());
					propertyDescriptor.setWriteMethod(method);
				}
				catch (NoSuchMethodException e)
				{
				}

				try
				{
					// As with the writer, a missing method is not an error and leaves the reader
					// null.
					Method method = beanClass.getMethod(fieldName);
					propertyDescriptor.setReadMethod(method);
				}
				catch (NoSuchMethodException e)
				{
				}

				// Subclass fields are stored before the recursive call, so a superclass field with
				// the same name replaces the subclass entry; if B extends A and both declare id,
				// the stored type is A's.
				propertyDescriptors.put(fieldName, propertyDescriptor);
			}

			Class<?> superClass = beanClass.getSuperclass();
			if (superClass != null && !superClass.equals(Object.class))
			{
				readProperties(superClass);
			}
		}

		@Override
		public int getPropertyCount()
		{
			return propertyDescriptors.size();
		}
	}
}
