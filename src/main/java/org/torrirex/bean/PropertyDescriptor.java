/*
 * Read-only view of one bean property: its name, type and accessor methods.
 */
package org.torrirex.bean;

import java.lang.reflect.Method;

/**
 * Property descriptor.
 */
public interface PropertyDescriptor {

    public String getName();

    public Class<?> getPropertyType();

    public Method getWriteMethod();

    public Method getReadMethod();

}
