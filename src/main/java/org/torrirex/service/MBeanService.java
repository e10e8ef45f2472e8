/*
 * Declares the JMX MBean registration service: a fixed id and service class under which it is
 * registered, a static lookup through the application, and abstract methods that subclasses
 * implement to register MBeans and build object names.
 */
package org.torrirex.service;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.torrirex.ApplicationContext;

/**
 * MBeanService provides an easy way to register java MBeans to JMX.
 */
public abstract class MBeanService extends AbstractService {

	public static final String ID = "MBeanService";

	public static MBeanService getInstance() {
		// Casts whatever the application returns for this id, so a differently typed service under
		// it fails here.
		return (MBeanService) ApplicationContext.getApplication().getService(ID);
	}

	/**
	 * The service id
	 */
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<? extends Service> getServiceClass() {
		return MBeanService.class;
	}

	public abstract ObjectInstance registerMBean(Object mbean);

	public abstract ObjectInstance registerMBean(Object mbean, ObjectName name);

	public abstract ObjectName newObjectName(String name);

}
