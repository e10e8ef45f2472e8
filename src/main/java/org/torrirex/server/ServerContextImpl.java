/*
 * Builds request-relative URIs and reports server details from a servlet request. The overloads
 * without a context use the one that RequestContext.getContext binds to the current thread, so
 * they read the request being served on this thread. The Parameters overloads encode the
 * parameters into a query and fall through to the string-query versions. Those build the path and,
 * for absolute URIs, put scheme, host and port in front of it.
 */
package org.torrirex.server;

import javax.servlet.http.HttpServletRequest;

import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.utilities.StringUtilities;

/**
 * Server context of the servlet: scheme, host, port and paths are those of the request bound to
 * the current thread (or of the given request context).
 */
class ServerContextImpl implements ServerContext {

	private static HttpServletRequest getRequest(RequestContext context) {
		// The raw servlet request is the source of the context's Request wrapper.
		return (HttpServletRequest) context.getRequest().getSource();
	}

	private static String encode(Parameters parameters) {
		// A null parameter set means no query; it stays null, so getURIPath leaves out the '?'.
		return parameters != null ? ParameterUtilities.encodeParameters(parameters) : null;
	}

	@Override
	public String getScheme() {
		return getRequest(RequestContext.getContext()).getScheme();
	}

	@Override
	public String getHost() {
		return getRequest(RequestContext.getContext()).getServerName();
	}

	@Override
	public int getPort() {
		return getRequest(RequestContext.getContext()).getServerPort();
	}

	@Override
	public String getServletPath() {
		return getRequest(RequestContext.getContext()).getServletPath();
	}

	@Override
	public String getContextPath() {
		return getRequest(RequestContext.getContext()).getContextPath();
	}

	@Override
	public String getURIPath(RequestContext context, String requestUri, Parameters parameters) {
		return getURIPath(context, requestUri, encode(parameters));
	}

	/**
	 * The context and servlet paths, then the request URI, then "?" and the query if there is one.
	 */
	@Override
	public String getURIPath(RequestContext context, String requestUri, String urlEncodedQueryStr) {
		HttpServletRequest request = getRequest(context);
		// A '/' is inserted only when the URI lacks one; for example, context "/app", servlet path
		// "" and "page" give "/app/page".
		String path = request.getContextPath() + request.getServletPath() + (requestUri.startsWith("/") ? "" : "/")
				+ requestUri;
		// An empty or null query adds no '?'; for example, "/app/page" with "a=1" gives
		// "/app/page?a=1".
		return StringUtilities.isEmpty(urlEncodedQueryStr) ? path : path + "?" + urlEncodedQueryStr;
	}

	@Override
	public String getURIPath(String requestUri, Parameters parameters) {
		return getURIPath(RequestContext.getContext(), requestUri, parameters);
	}

	@Override
	public String getURIPath(String requestUri, String urlEncodedQueryStr) {
		return getURIPath(RequestContext.getContext(), requestUri, urlEncodedQueryStr);
	}

	@Override
	public String getURI(RequestContext context, String requestUri, Parameters parameters) {
		return getURI(context, requestUri, encode(parameters));
	}

	/**
	 * The URI path, after scheme, host and port when the context asks for absolute URIs.
	 */
	@Override
	public String getURI(RequestContext context, String requestUri, String urlEncodedQueryStr) {
		String path = getURIPath(context, requestUri, urlEncodedQueryStr);
		if (!context.isAbsoluteURIs()) {
			return path;
		}
		HttpServletRequest request = getRequest(context);
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;
	}

	@Override
	public String getURI(String requestUri, Parameters parameters) {
		return getURI(RequestContext.getContext(), requestUri, parameters);
	}

	@Override
	public String getURI(String requestUri, String urlEncodedQueryStr) {
		return getURI(RequestContext.getContext(), requestUri, urlEncodedQueryStr);
	}
}
