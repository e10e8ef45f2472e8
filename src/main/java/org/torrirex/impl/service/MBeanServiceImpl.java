/*
 * Wraps one JMX MBean server, created together with this object, behind the MBeanService API.
 * Registration and object-name parsing turn the checked JMX exceptions into the unchecked
 * MBeanServerException, keeping the cause.
 */
package org.torrirex.impl.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.torrirex.exception.MBeanServerException;
import org.torrirex.service.MBeanService;

public class MBeanServiceImpl extends MBeanService {
	/**
	 * Each instance creates its own server through MBeanServerFactory.createMBeanServer, which
	 * also keeps a reference to it in the factory's list of servers.
	 */
	private MBeanServer mBeanServer = MBeanServerFactory.createMBeanServer("aurora");

	public MBeanServer getMBeanServer() {
		return mBeanServer;
	}

	@Override
	public ObjectInstance registerMBean(Object mbean) {
		// With a null name the MBean server asks the MBean itself for its name through
		// MBeanRegistration.preRegister.
		return registerMBean(mbean, null);
	}

	@Override
	public ObjectInstance registerMBean(Object mbean, ObjectName name) {
		try {
			// Each of the three checked registration exceptions is wrapped the same way.
			return mBeanServer.registerMBean(mbean, name);
		} catch (InstanceAlreadyExistsException e) {
			throw new MBeanServerException(e);
		} catch (MBeanRegistrationException e) {
			throw new MBeanServerException(e);
		} catch (NotCompliantMBeanException e) {
			throw new MBeanServerException(e);
		}
	}

	@Override
	public ObjectName newObjectName(String name) {
		try {
			// A malformed name string surfaces as an unchecked MBeanServerException.
			return ObjectName.getInstance(name);
		} catch (MalformedObjectNameException e) {
			throw new MBeanServerException(e);
		}
	}

}
