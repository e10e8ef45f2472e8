/*
 * Lookup store; resolve returns whatever set hands back, not the original resource.
 */
package org.torrirex.resource;

import java.io.IOException;

public interface ResourceManagerCache {
	Resource get(String resourceURI) throws IOException;

	Resource set(Resource resource) throws IOException;

	void clear();
}
