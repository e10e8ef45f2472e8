/*
 * Keeps registered services in three views (by id, by service class, and in registration order)
 * and tells listeners after each change. Registering replaces any service with the same id, and
 * the AbstractService register or unregister hook runs before the service is stored or removed.
 * Lookups read the concurrent maps without taking the lock and throw ServiceNotFoundException when
 * nothing matches.
 */
package org.torrirex.service;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.torrirex.exception.ServiceNotFoundException;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

public class ServiceManager {

	protected final Map<String, Service> servicesById = CollectionUtilities.newConcurrentMap();
	protected final Map<Class<? extends Service>, Service> servicesByClass = CollectionUtilities.newConcurrentMap();
	protected final List<Service> servicesList = CollectionUtilities.newConcurrentList();
	protected final List<ServiceListener> serviceListeners = CollectionUtilities.newConcurrentList();

	public synchronized void registerService(Service service) {
		// Only the id is checked. A null service fails earlier, with NullPointerException on
		// getId().
		ArgumentUtilities.validateIfNotNull(service.getId(), "id");
		// If a service with this id is already registered, it is unregistered first, so listeners
		// see an unregister and then a register.
		Service existingService = servicesById.get(service.getId());
		if (existingService != null) {
			unregisterService(existingService);
		}
		if (service instanceof AbstractService) {
			((AbstractService) service).register();
		}
		servicesList.add(service);
		servicesById.put(service.getId(), service);
		// Keyed by service class, not by id. A second service with another id but the same service
		// class replaces this entry, while both stay in the id map and the list.
		servicesByClass.put(service.getServiceClass(), service);
		fireServiceRegistered(service);
	}

	public synchronized void unregisterService(Service service) {
		Service registeredService = servicesById.get(service.getId());
		// Identity comparison: another instance that only shares the id is ignored, so
		// unregistering an old reference leaves the current service in place.
		if (registeredService == service) {
			if (service instanceof AbstractService) {
				((AbstractService) service).unregister();
			}
			servicesList.remove(service);
			servicesById.remove(service.getId());
			// Two-argument remove deletes the class entry only while it still maps to this
			// instance, so a later service of the same class keeps its entry.
			servicesByClass.remove(service.getServiceClass(), service);
			fireServiceUnregistered(service);
		}
	}

	public Service getService(String id) throws ServiceNotFoundException {
		Service service = servicesById.get(id);
		if (service == null) {
			throw new ServiceNotFoundException("There is no service registerd with id=" + id);
		}
		return service;
	}

	public <T extends Service> T getService(Class<T> serviceClass) {
		Service service = servicesByClass.get(serviceClass);
		if (service == null) {
			throw new ServiceNotFoundException("There is no service registerd with class =" + serviceClass);
		}
		return (T) service;
	}

	public boolean isAvailable(Class<? extends Service> serviceClass) {
		// True only if some service is registered for that class. Started or initialized state is
		// not checked.
		return servicesByClass.get(serviceClass) != null;
	}

	public Collection<Service> getServices() {
		// Read-only view backed by the live list, so later registrations and removals show through
		// it.
		return Collections.unmodifiableList(servicesList);
	}

	public void addServiceListener(ServiceListener listner) {
		serviceListeners.add(listner);
	}

	public void removeServiceListener(ServiceListener listner) {
		serviceListeners.remove(listner);
	}

	private void fireServiceRegistered(Service service) {
		// Listeners run on the caller's thread inside the synchronized register or unregister. An
		// exception from one listener skips the rest and reaches the caller after the maps are
		// already updated.
		for (ServiceListener serviceListener : serviceListeners) {
			serviceListener.serviceRegistered(service);
		}
	}

	private void fireServiceUnregistered(Service service) {
		for (ServiceListener serviceListener : serviceListeners) {
			serviceListener.serviceUnregistered(service);
		}
	}
}
