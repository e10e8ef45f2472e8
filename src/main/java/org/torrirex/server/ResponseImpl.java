/*
 * Wraps a servlet response as the application's Response. Most methods pass straight through to
 * the servlet response. Statuses are first mapped to HTTP codes by getStatusCode, then used by
 * setStatus or sendError. Headers go through a writable HeadersImpl on the same response, and
 * cookies become new servlet cookies when they are added.
 */
package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.torrirex.exception.UnhandledEnumException;

/**
 * A servlet response; its statuses are sent as the HTTP codes.
 */
class ResponseImpl implements Response {

	private final HttpServletResponse response;

	private final Headers headers;

	ResponseImpl(HttpServletResponse response) {
		this.response = response;
		this.headers = new HeadersImpl(response);
	}

	/**
	 * Gets the HTTP code of a status
	 *
	 * @param status status
	 * @return HTTP code
	 */
	static int getStatusCode(Status status) {
		// Six statuses are mapped, and any other raises UnhandledEnumException, so a new status
		// also needs a case here; a null status throws NullPointerException at the switch.
		switch (status) {
			case OK:
				return HttpServletResponse.SC_OK;
			case NOT_FOUND:
				return HttpServletResponse.SC_NOT_FOUND;
			case NOT_MODIFIED:
				return HttpServletResponse.SC_NOT_MODIFIED;
			case BAD_REQUEST:
				return HttpServletResponse.SC_BAD_REQUEST;
			case AUTHENTICATION_REQUIRED:
				// AUTHENTICATION_REQUIRED is sent as 401, the HTTP code for missing or failed
				// authentication.
				return HttpServletResponse.SC_UNAUTHORIZED;
			case INTERNAL_SERVER_ERROR:
				return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			default:
				throw new UnhandledEnumException(status);
		}
	}

	@Override
	public Object getSource() {
		return response;
	}

	@Override
	public String encodeRedirectURL(String url) {
		return response.encodeRedirectURL(url);
	}

	@Override
	public void redirect(String url) throws IOException {
		// The container turns the URL into a redirect response; under the servlet API this fails
		// once the response is committed.
		response.sendRedirect(url);
	}

	@Override
	public void setContentLength(int size) {
		response.setContentLength(size);
	}

	@Override
	public void setContentType(String contentType) {
		response.setContentType(contentType);
	}

	@Override
	public String getContentType() {
		return response.getContentType();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return response.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		return response.getWriter();
	}

	@Override
	public void addCookie(Cookie cookie) {
		// Only name, value and max age carry over, into a servlet cookie built fresh from them.
		javax.servlet.http.Cookie httpCookie = new javax.servlet.http.Cookie(cookie.getName(), cookie.getValue());
		httpCookie.setMaxAge(cookie.getMaxAge());
		response.addCookie(httpCookie);
	}

	@Override
	public Headers getHeaders() {
		return headers;
	}

	@Override
	public void sendError(Status error, String message) throws IOException {
		// For example, NOT_FOUND with a message sends a 404 error carrying that message.
		response.sendError(getStatusCode(error), message);
	}

	@Override
	public void sendError(Status error) throws IOException {
		response.sendError(getStatusCode(error));
	}

	@Override
	public void setStatus(Status status) {
		response.setStatus(getStatusCode(status));
	}

	@Override
	public String encodeURL(String url) {
		return response.encodeURL(url);
	}

	@Override
	public boolean isCommitted() {
		return response.isCommitted();
	}

	@Override
	public void reset() {
		// Clears the buffered body, status and headers; under the servlet API this throws if the
		// response is already committed.
		response.reset();
	}

	@Override
	public String getCharacterEncoding() {
		return response.getCharacterEncoding();
	}

	@Override
	public void setCharacterEncoding(String characterString) {
		response.setCharacterEncoding(characterString);
	}

	/**
	 * Not supported: the servlet response is sent as it is written.
	 */
	@Override
	public Response bufferResponse() throws IOException {
		throw new UnsupportedOperationException("bufferResponse");
	}

	/**
	 * Not supported: the servlet response is sent as it is written.
	 */
	@Override
	public InputStream getBufferedResponse() throws IOException {
		throw new UnsupportedOperationException("getBufferedResponse");
	}
}
