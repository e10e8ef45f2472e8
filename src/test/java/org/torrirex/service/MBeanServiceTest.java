/*
 * Registers a standard MBean through the application's MBeanService and reads its Count attribute
 * back from the application's MBean server.
 */
package org.torrirex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.impl.AbstractApplication;

public class MBeanServiceTest {

	/**
	 * The interface is named after the class plus "MBean", as the standard MBean convention needs;
	 * getCount becomes the attribute Count.
	 */
	public interface CounterMBean {
		int getCount();
	}

	public static class Counter implements CounterMBean {
		public int getCount() {
			return 7;
		}
	}

	// MBean registration

	@Test
	void registeredMBeanIsReadBack() throws Exception {
		AbstractApplication app = (AbstractApplication) ExampleServer.start();
		MBeanService mbeans = app.getService(MBeanService.class);
		ObjectName name = mbeans.newObjectName("example:type=Counter");
		mbeans.registerMBean(new Counter(), name);
		assertEquals(7, app.getMBeanServer().getAttribute(name, "Count"));
	}
}
