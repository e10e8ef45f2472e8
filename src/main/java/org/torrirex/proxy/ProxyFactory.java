/*
 * Creates proxies for a class, for interfaces, or both, with calls routed to a Callback.
 */
package org.torrirex.proxy;

public interface ProxyFactory {
		Object newProxy(Class<?> type, Callback callback);
		Object newProxy(Class<?>[] interfaces, Callback callback);
		Object newProxy(Class<?> superclass, Class<?>[] interfaces, Callback callback);
}
