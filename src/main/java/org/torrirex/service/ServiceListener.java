/*
 * Callbacks that ServiceManager fires after each service registration and unregistration.
 */
package org.torrirex.service;

public interface ServiceListener {
	void serviceRegistered(Service service);

	void serviceUnregistered(Service service);
}
