package org.torrirex.server;

import org.torrirex.parameter.Parameters;

/**
 * Allows framework components to deal with the server right without having to know the server environment, especially
 * the available of HTTP requests and has some useful methods.
 * <p/>
 * <p/>
 * This might be also implementation of RMI or any other that will implement some protocol ( like HTTP ) and register it
 * to application.
 */
public interface ServerContext {

	/**
	 * Gets scheme of the server
	 *
	 * @return scheme of the server
	 */
	public String getScheme();

	/**
	 * Gets server server host
	 *
	 * @return server host
	 */
	public String getHost();

	/**
	 * Gets server port
	 *
	 * @return server port
	 */
	public int getPort();

	/**
	 * Gets servlet path of server
	 *
	 * @return servlet path
	 */
	public String getServletPath();

	/**
	 * Gets context path of server
	 *
	 * @return context path
	 */
	public String getContextPath();

	/**
	 * Gets (relative) URI path with Java parameters concated at end
	 *
	 * @param context    request contet
	 * @param requestUri request URI
	 * @param parameters Java parameters
	 * @return URI path with parameters
	 */
	public String getURIPath(RequestContext context, String requestUri, Parameters parameters);

	/**
	 * Gets (relative) URI path with Java parameters concated at end
	 *
	 * @param context            request contet
	 * @param requestUri         request URI
	 * @param urlEncodedQueryStr URL encoded url string
	 * @return URI path with parameters
	 */
	public String getURIPath(RequestContext context, String requestUri, String urlEncodedQueryStr);

	/**
	 * Gets (relative) URI path with Java parameters concated at end
	 *
	 * @param requestUri request URI
	 * @param parameters Java parameters
	 * @return URI path with parameters
	 */
	public String getURIPath(String requestUri, Parameters parameters);

	/**
	 * Gets (relative) URI path with Java parameters concated at end
	 *
	 * @param requestUri         request URI
	 * @param urlEncodedQueryStr URL encoded url string
	 * @return URI path with parameters
	 */
	public String getURIPath(String requestUri, String urlEncodedQueryStr);

	/**
	 * Gets URI with Java parameters concated at end
	 *
	 * @param context    request context
	 * @param requestUri request URI
	 * @param parameters Java parameters
	 * @return URI
	 */
	public String getURI(RequestContext context, String requestUri, Parameters parameters);

	/**
	 * Gets URI with Java parameters concated at end
	 *
	 * @param context            request context
	 * @param requestUri         request URI
	 * @param urlEncodedQueryStr URL encoded url string
	 * @return URI
	 */
	public String getURI(RequestContext context, String requestUri, String urlEncodedQueryStr);

	/**
	 * Gets URI with Java parameters concated at end
	 *
	 * @param requestUri request URI
	 * @param parameters Java parameters
	 * @return URI
	 */
	public String getURI(String requestUri, Parameters parameters);

	/**
	 * Gets URI with Java parameters concated at end
	 *
	 * @param requestUri         request URI
	 * @param urlEncodedQueryStr URL encoded url string
	 * @return URI
	 */
	public String getURI(String requestUri, String urlEncodedQueryStr);
}
