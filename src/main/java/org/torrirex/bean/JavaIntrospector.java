/*
 * Adapts the JDK's java.beans introspection to this library's descriptor types. getBeanDescriptor
 * asks java.beans.Introspector for the class's BeanInfo and wraps it in a BeanDescriptorImpl
 * tagged with the BEAN strategy. That constructor wraps every JDK property descriptor once in a
 * PropertyDescriptorImpl and stores it in a name-keyed map, which all later lookups read. A
 * checked java.beans exception becomes the library's IntrospectionException, carrying the message
 * only. clearCache empties both the superclass's cache and the JDK's BeanInfo cache.
 */
package org.torrirex.bean;

import java.beans.BeanInfo;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.torrirex.utilities.ArgumentUtilities;

class JavaIntrospector extends AbstractIntrospector {

    @Override
    public Strategy getStrategy() {
        return Strategy.BEAN;
    }

    @Override
    protected BeanDescriptor getBeanDescriptor(Class<?> beanClass) throws IntrospectionException {
        try {
            // With no stop class, the JDK result also holds properties inherited from
            // superclasses, including the "class" property from getClass.
            BeanInfo beanInfo = java.beans.Introspector.getBeanInfo(beanClass);
            BeanDescriptorImpl beanDescriptor = new BeanDescriptorImpl(beanInfo);
            // The strategy is set after construction, so the descriptor reports BEAN no matter
            // which bean class was read.
            beanDescriptor.setStrategy(getStrategy());
            return beanDescriptor;
        } catch (java.beans.IntrospectionException e) {
            // Only the message text is passed into the library's exception type.
            throw new IntrospectionException(e.getMessage());
        }
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // The JDK keeps its own BeanInfo cache, so it is flushed as well; otherwise a later
        // introspection could still reuse stale JDK data.
        java.beans.Introspector.flushCaches();
    }

    /**
     * Thin wrapper: each getter delegates to the JDK descriptor, so a read-only or write-only
     * property returns null from the missing accessor.
     */
    static class PropertyDescriptorImpl implements PropertyDescriptor {
        private java.beans.PropertyDescriptor propertyDescriptor;

        PropertyDescriptorImpl(java.beans.PropertyDescriptor propertyDescriptor) {
            this.propertyDescriptor = propertyDescriptor;
        }

        @Override
        public String getName() {
            return propertyDescriptor.getName();
        }

        @Override
        public Class<?> getPropertyType() {
            return propertyDescriptor.getPropertyType();
        }

        @Override
        public Method getWriteMethod() {
            return propertyDescriptor.getWriteMethod();
        }

        @Override
        public Method getReadMethod() {
            return propertyDescriptor.getReadMethod();
        }

    }

    static class BeanDescriptorImpl extends AbstractBeanDescriptor {
        private BeanInfo beanInfo;

        /**
         * Keyed by property name and filled once in the constructor. Being a HashMap,
         * getProperties returns values in no defined order.
         */
        private Map<String, PropertyDescriptor> propertyDescriptors = new HashMap<String, PropertyDescriptor>();

        BeanDescriptorImpl(BeanInfo beanInfo) {
            this.beanInfo = beanInfo;

            // If two descriptors share a name, put keeps the last one.
            for (java.beans.PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
                propertyDescriptors.put(propertyDescriptor.getName(), new PropertyDescriptorImpl(propertyDescriptor));
            }
        }

        @Override
        public Class<?> getBeanClass() {
            return beanInfo.getBeanDescriptor().getBeanClass();
        }

        @Override
        public PropertyDescriptor findProperty(String name) {
            // The name is checked first. An unknown name yields null here, while getProperty
            // throws instead.
            ArgumentUtilities.validateIfNotNull(name, "name");

            return propertyDescriptors.get(name);
        }

        @Override
        public PropertyDescriptor getProperty(String name) throws IntrospectionException {
            ArgumentUtilities.validateIfNotNull(name, "name");

            PropertyDescriptor propertyDescriptor = propertyDescriptors.get(name);
            if (propertyDescriptor == null) {
                // For example, name "foo" on class com.example.Bean gives "Invalid property name
                // 'foo' in class 'com.example.Bean'".
                throw new IntrospectionException(
                        String.format("Invalid property name '%s' in class '%s'", name, getBeanClass().getName()));
            }

            return propertyDescriptor;
        }

        @Override
        public Collection<PropertyDescriptor> getProperties() {
            // Returns the map's values view, not a copy, so removing from it changes this
            // descriptor.
            return propertyDescriptors.values();
        }

        @Override
        public int getPropertyCount() {
            return propertyDescriptors.size();
        }
    }
}
