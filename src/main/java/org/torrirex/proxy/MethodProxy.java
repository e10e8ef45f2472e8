/*
 * Lets an interceptor forward an intercepted call, either to a given object or to superclass code.
 */
package org.torrirex.proxy;

public interface MethodProxy {
	Object invoke(Object obj, Object[] args) throws Throwable;
	Object invokeSuper(Object obj, Object[] args) throws Throwable;
}
