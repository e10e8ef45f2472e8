/*
 * Marker type with no methods; the proxy factories dispatch on its MethodInterceptor and
 * LazyLoader subtypes.
 */
package org.torrirex.proxy;

public interface Callback {
}
