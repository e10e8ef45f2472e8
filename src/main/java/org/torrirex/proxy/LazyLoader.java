/*
 * Callback whose loadObject result the CGLib factory hands to a cglib lazy loader.
 */
package org.torrirex.proxy;

public interface LazyLoader extends Callback {
	Object loadObject();
}
