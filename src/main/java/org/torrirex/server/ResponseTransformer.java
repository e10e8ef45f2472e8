package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * Transform response from request handler.
 * @see Response
 */
public interface ResponseTransformer {

	/**
	 * Transforms response stream
	 *
	 * @param contentType    mime type
	 * @param responseStream response stream
	 * @param context        request context
	 * @return transformed stream
	 */
	public InputStream transform(String contentType, InputStream responseStream, RequestContext context) throws IOException;
}
