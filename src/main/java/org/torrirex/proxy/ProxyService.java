/*
 * Abstract application service offering the three proxy-creation overloads, looked up in the
 * application context under the ID "ProxyService" and implemented by a concrete subclass.
 */
package org.torrirex.proxy;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

public abstract class ProxyService extends AbstractService {
	
	public static final String ID = "ProxyService";
	
	public static ProxyService getInstance() {
		// The cast throws ClassCastException if the service stored under ID is not a ProxyService.
		return (ProxyService) ApplicationContext.getApplication().getService(ID);
	}
	
	public String getId() {
		return ID;
	}
	
	public Class<? extends Service> getServiceClass() {
		return ProxyService.class;
	}
    
    public abstract Object newProxy(Class<?> type, Callback callback);
    public abstract Object newProxy(Class<?>[] interfaces, Callback callback);
    public abstract Object newProxy(Class<?> superclass, Class<?>[] interfaces, Callback callback);

}
