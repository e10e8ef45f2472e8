/*
 * Creates java.lang.reflect.Proxy instances for interface arrays, the only shape the JDK mechanism
 * supports; the class-based overloads throw UnsupportedOperationException. Each call on a proxy
 * goes through MethodInterceptorInvocationHandler to the user's MethodInterceptor together with an
 * IssMethodProxy for the invoked Method, and any Throwable is passed through
 * ExceptionUtilities.unwrapThrowable before being rethrown.
 */
package org.torrirex.proxy.sun;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.proxy.Callback;
import org.torrirex.proxy.MethodInterceptor;
import org.torrirex.proxy.MethodProxy;
import org.torrirex.proxy.ProxyFactory;
import org.torrirex.utilities.reflect.ClassUtilities;

public class SunProxyFactoryImpl implements ProxyFactory {

    public Object newProxy(Class<?> type, Callback callback) {
        throw new UnsupportedOperationException();
    }

    public Object newProxy(Class<?> superclass, Class<?>[] interfaces, Callback callback) {
        throw new UnsupportedOperationException();
    }

    public Object newProxy(Class<?>[] interfaces, Callback callback) {
        if (callback instanceof MethodInterceptor) {
            InvocationHandler invocationHandler= new MethodInterceptorInvocationHandler((MethodInterceptor) callback);
            // Every interface must be visible from this class loader, or Proxy.newProxyInstance
            // throws IllegalArgumentException.
            return Proxy.newProxyInstance(ClassUtilities.getClassLoader(), interfaces, invocationHandler);
        }
        else {
            // A null callback fails the instanceof test and then throws NullPointerException from
            // getClass().
            throw new IllegalArgumentException("Unsuported callback interface : "+callback.getClass());
        }
    }

    private static class MethodInterceptorInvocationHandler implements InvocationHandler {

        private MethodInterceptor methodInterceptor;

        private MethodInterceptorInvocationHandler(MethodInterceptor methodInterceptor) {
            this.methodInterceptor= methodInterceptor;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return methodInterceptor.intercept(proxy, method, args, new IssMethodProxy(method));
            }
            catch (Throwable t) {
                throw ExceptionUtilities.unwrapThrowable(t);
            }
        }
    }

    static final class IssMethodProxy implements MethodProxy {

        private Method method;

        IssMethodProxy(Method method) {
            this.method= method;
        }

        public Object invoke(Object o, Object[] args) throws Throwable {
            // Passing the proxy itself as o re-enters the handler; with a real target, exceptions
            // thrown by the target arrive wrapped in InvocationTargetException.
            return method.invoke(o, args);
        }

        public Object invokeSuper(Object o, Object[] args) throws Throwable {
            // Interface methods on a JDK proxy have no superclass body to run.
            throw new UnsupportedOperationException();
        }
    }
}
