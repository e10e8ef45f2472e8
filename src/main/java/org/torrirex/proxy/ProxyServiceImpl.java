/*
 * Routes each proxy request to one of two factories according to the overload: class-based
 * requests, with or without interfaces, go to the CGLib factory, and interface-only requests go to
 * the JDK dynamic-proxy factory. Both interface-taking overloads first pass the array to
 * ClassUtilities.isInterfaces and throw IllegalArgumentException when it fails.
 */
package org.torrirex.proxy;

import org.torrirex.proxy.cglib.CGLibProxyFactoryImpl;
import org.torrirex.proxy.sun.SunProxyFactoryImpl;
import org.torrirex.utilities.reflect.ClassUtilities;

public class ProxyServiceImpl extends ProxyService {
	
    private ProxyFactory defaultProxyFactory;
    private ProxyFactory jdkProxyFactory;

    public ProxyServiceImpl() {
        defaultProxyFactory= new CGLibProxyFactoryImpl();
        jdkProxyFactory= new SunProxyFactoryImpl();
    }

    public Object newProxy(Class<?> type, Callback callback) {
        return defaultProxyFactory.newProxy(type, callback);
    }

    public Object newProxy(Class<?> superclass, Class<?>[] interfaces, Callback callback) {
        checkOnlyInterfaces(interfaces);
        return defaultProxyFactory.newProxy(superclass, interfaces, callback);
    }

    /**
     * Only this overload may use the JDK factory, because its other two overloads throw
     * UnsupportedOperationException.
     */
    public Object newProxy(Class<?>[] interfaces, Callback callback) {
        checkOnlyInterfaces(interfaces);
        return jdkProxyFactory.newProxy(interfaces, callback);
    }

    private static void checkOnlyInterfaces(Class<?>[] interfaces) {
        if (!ClassUtilities.isInterfaces(interfaces)) {
            throw new IllegalArgumentException("Only interfaces are accepted");
        }
    }
}
