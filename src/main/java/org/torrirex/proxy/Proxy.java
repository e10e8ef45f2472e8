/*
 * Marker interface with no methods, separate from the Callback hierarchy.
 */
package org.torrirex.proxy;

public interface Proxy {
}
