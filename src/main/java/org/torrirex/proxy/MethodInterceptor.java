/*
 * Callback that receives intercepted proxy calls and returns their result, given a MethodProxy.
 */
package org.torrirex.proxy;

import java.lang.reflect.Method;

public interface MethodInterceptor extends Callback {
	public Object intercept(Object o, Method method, Object[] args, MethodProxy proxy) throws Throwable;
}
