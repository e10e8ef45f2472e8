/*
 * Builds cglib Enhancer subclasses whose calls are handled by the project's own callback types.
 * The three-argument newProxy wraps a MethodInterceptor or LazyLoader in the matching inner
 * adapter and creates one instance; the other overloads supply a null interface list or Object as
 * the superclass. Intercepted calls reach the user interceptor with a MethodProxyImpl around
 * cglib's method proxy, and any Throwable is passed through ExceptionUtilities.unwrapThrowable
 * before being rethrown.
 */
package org.torrirex.proxy.cglib;

import java.lang.reflect.Method;

import net.sf.cglib.core.DefaultNamingPolicy;
import net.sf.cglib.core.Predicate;
import net.sf.cglib.proxy.Enhancer;
import org.torrirex.proxy.LazyLoader;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.proxy.Callback;
import org.torrirex.proxy.MethodInterceptor;
import org.torrirex.proxy.MethodProxy;
import org.torrirex.proxy.ProxyFactory;
import org.torrirex.utilities.reflect.ClassUtilities;

public class CGLibProxyFactoryImpl implements ProxyFactory {

    public CGLibProxyFactoryImpl() {
    }

    public Object newProxy(Class<?> type, Callback handler) {
        return newProxy(type, null, handler);
    }

    public Object newProxy(Class<?>[] interfaces, Callback callback) {
        return newProxy(Object.class, interfaces, callback);
    }

    public Object newProxy(Class<?> superclass, Class<?>[] interfaces, Callback callback) {
        Enhancer enhancer = new Enhancer();
        enhancer.setNamingPolicy(new NamingPolicyImpl());
        enhancer.setClassLoader(ClassUtilities.getClassLoader());
        // With this off, the generated class does not implement cglib's Factory interface, so
        // proxies expose no methods for swapping their callbacks.
        enhancer.setUseFactory(false);
        enhancer.setSuperclass(superclass);
        if (interfaces != null) {
            enhancer.setInterfaces(interfaces);
        }
        Object cglibCallback;
        if (callback instanceof MethodInterceptor) {
        	cglibCallback= new CGLibMethodInterceptor((MethodInterceptor) callback);
        }
        else if (callback instanceof LazyLoader) {
        	cglibCallback= new CGLibLazyLoader((LazyLoader) callback);
        }
        else {
        	// A null callback matches neither instanceof test, so callback.getClass() throws
        	// NullPointerException here instead of the IllegalArgumentException.
        	throw new IllegalArgumentException("Unknow callback interface : "+callback.getClass());
        }
        enhancer.setCallback((net.sf.cglib.proxy.Callback) cglibCallback);
        return enhancer.create();
    }

    final class CGLibLazyLoader implements net.sf.cglib.proxy.LazyLoader {
    	private LazyLoader lazyLoader;
    	
    	public CGLibLazyLoader(LazyLoader lazyLoader) {
    		this.lazyLoader= lazyLoader;
    	}
    	
		/**
		 * cglib calls this on the first intercepted call and dispatches that and later calls to
		 * the returned object.
		 */
		public Object loadObject() throws Exception {
			return lazyLoader.loadObject();
		}    	
    }
    	
    final class CGLibMethodInterceptor implements net.sf.cglib.proxy.MethodInterceptor {
    	
    	private MethodInterceptor methodInterceptor;
    	
    	public CGLibMethodInterceptor(MethodInterceptor methodInterceptor) {
    		this.methodInterceptor= methodInterceptor;
    	}
    	
		public Object intercept(Object proxy, Method method, Object[] args, net.sf.cglib.proxy.MethodProxy methodProxy) throws Throwable {
			try {
				// A fresh MethodProxyImpl records this proxy so that its invoke can refuse to
				// target the proxy itself.
				return methodInterceptor.intercept(proxy, method, args, new MethodProxyImpl(proxy, methodProxy));
			}
			catch (Throwable t) {
				throw ExceptionUtilities.unwrapThrowable(t);
			}
		}
    }

    static final class MethodProxyImpl implements MethodProxy {

        private Object o;
        private net.sf.cglib.proxy.MethodProxy methodProxy;

        MethodProxyImpl(Object o, net.sf.cglib.proxy.MethodProxy methodProxy) {
            this.o= o;
            this.methodProxy = methodProxy;
        }

        public Object invoke(Object o, Object[] args) throws Throwable {
            
        	// Invoking through the method proxy on the proxy instance would re-enter intercept and
        	// recurse without end, so the identity check rejects it.
        	if (this.o == o) {
                throw new IllegalAccessException("Cannot invoke a method on the same proxy");
            }
        	return methodProxy.invoke(o, args);
        }

        /**
         * Runs the superclass body on o, which must be the generated proxy instance; this skips
         * interception, so no same-proxy check is needed.
         */
        public Object invokeSuper(Object o, Object[] args) throws Throwable {
            return methodProxy.invokeSuper(o, args);
        }
    }

    /**
     * Delegates straight to DefaultNamingPolicy, so generated class names follow cglib's default
     * scheme.
     */
    static final class NamingPolicyImpl extends DefaultNamingPolicy {

        public String getClassName(String prefix, String source, Object key, Predicate names) {
            return super.getClassName(prefix, source, key, names);
        }
    }
}
