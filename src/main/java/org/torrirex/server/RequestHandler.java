package org.torrirex.server;

import java.io.IOException;
import java.util.Collection;

/**
 * Request handler gets client requests and their content and processes it in order to produce a correct response.
 * Request handler is terminating element of the execution chain. Once request come to the handler, the chain is base on
 * {@link RequestFilterChain} API. The execution could be terminated by any filter putting right response to
 * {@link RequestContext}
 * <p/>
 * Request handler entry has attribute <i>pattern</i>. The pattern is parsed according to syntax of Java
 * {@link java.util.regex.Pattern} and which is compared to rest of the path for repsective request. The path of
 * request handlers should be unique.
 * <p/>
 * Maintenance of request handlers in Aurora
 * {@link org.torrirex.server.RequestService#addRequestHandler(RequestHandler)}
 * {@link org.torrirex.server.RequestService#removeRequestHandler(String)}
 * {@link org.torrirex.server.RequestService#removeRequestHandler(RequestHandler)}
 *
 * @see org.torrirex.server.RequestService
 */
public interface RequestHandler {
	/**
	 * Gets id of request handler
	 *
	 * @return id of the handler
	 */
	public String getId();

	/**
	 * Gets regex pattern for request handler
	 *
	 * @return regex pattern
	 */
	public String getPattern();

	/**
	 * Sets path of request handler chain
	 *
	 * @param path path to request handler chain
	 */
	public void setPath(String path);

	/**
	 * Gets path of request handler chain
	 *
	 * @return path to request request handler chain
	 */
	public String getPath();

	/**
	 * Tells if handler is active
	 *
	 * @return is handler active
	 */
	public boolean isActive();

	/**
	 * Sets active of request handler for managementa purposes
	 *
	 * @param active true if handler is active
	 */
	public void setActive(boolean active);

	/**
	 * Tests if request path could be handled by this request handler
	 *
	 * @param requestPath request path
	 * @param context     request context
	 * @return true if match works
	 */
	public boolean match(String requestPath, RequestContext context);

	/**
	 * Handles request
	 *
	 * @param context request context
	 * @throws IOException
	 */
	public void handleRequest(RequestContext context) throws IOException;

	/**
	 * Adds request filter
	 *
	 * @param filter new filter
	 */
	public void addFilter(RequestFilter filter);

	/**
	 * Gets request filter of the handler
	 *
	 * @return collection of filters of the request handler
	 */
	public Collection<RequestFilter> getFilters();

	/**
	 * Gets statistics of the handler
	 *
	 * @return statistics for request handlers
	 */
	public RequestHandlerStatistics getStatistics();
}
