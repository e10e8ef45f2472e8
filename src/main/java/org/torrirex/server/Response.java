package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Response from client request that goes forwarded back to the client.
 * <p/>
 * Response is filled with all answer metadata ( content types, content length, http headers, ...) and content
 * information.
 */
public interface Response {

	/**
	 * Gets source of the response.
	 * @return source of the response.
	 */
	public Object getSource();

	/**
	 * Encodes redirect url into valid url
	 *
	 * @param url url
	 * @return redirected encoded url
	 */
	public String encodeRedirectURL(String url);

	/**
	 * Redirects client to another destination
	 *
	 * @param url destination
	 * @throws IOException
	 */
	public void redirect(final String url) throws IOException;

	/**
	 * Sets length of response content
	 *
	 * @param size size of content in bytes
	 */
	public void setContentLength(int size);

	/**
	 * Sets content type of response
	 *
	 * @param contentType content type
	 */
	public void setContentType(String contentType);

	/**
	 * Gets content type of response
	 *
	 * @return content type
	 */
	public String getContentType();

	/**
	 * Gets response output stream for writing byte content
	 *
	 * @return response ouput stream
	 * @throws IOException
	 */
	public OutputStream getOutputStream() throws IOException;

	/**
	 * Gets writer
	 *
	 * @return writer
	 * @throws IOException
	 */
	public PrintWriter getWriter() throws IOException;

	/**
	 * Adds cookies
	 *
	 * @param cookie cookie
	 */
	public void addCookie(Cookie cookie);

	/**
	 * Gets headers
	 *
	 * @return headers
	 */
	public Headers getHeaders();

	/**
	 * Set error status
	 *
	 * @param error   error code
	 * @param message message
	 * @throws IOException
	 */
	public void sendError(final Status error, final String message) throws IOException;

	/**
	 * Set error status
	 *
	 * @param error error error code
	 * @throws IOException
	 */
	public void sendError(final Status error) throws IOException;

	/**
	 * Sets response status
	 *
	 * @param status status
	 */
	public void setStatus(final Status status);

	/**
	 * Encodes URL
	 *
	 * @param url url
	 * @return encoded url
	 */
	public String encodeURL(String url);

	/**
	 * Is response commited
	 *
	 * @return true when response is committed
	 */
	public boolean isCommitted();

	/**
	 * Reset the buffer if neither the response nor the buffer has been commited
	 */
	public void reset();

	/**
	 * Gets character encoding
	 *
	 * @return character encoding
	 */
	public String getCharacterEncoding();

	/**
	 * Sets character encoding of the response
	 *
	 * @param characterString character string
	 */
	public void setCharacterEncoding(String characterString);

	/**
	 * Buffers response
	 *
	 * @return buffed response object
	 * @throws IOException
	 */
	public Response bufferResponse() throws IOException;

	/**
	 * Gets buffered response
	 *
	 * @return buffered response
	 * @throws java.io.IOException
	 */
	public InputStream getBufferedResponse() throws IOException;

	/**
	 * Response status
	 *
	 */
	public enum Status {
		/**
		 * OK
		 */
		OK,
		/**
		 * NOT_FOUND
		 */
		NOT_FOUND,
		/**
		 * NOT_MODIFIED
		 */
		NOT_MODIFIED,
		/**
		 * BAD_REQUEST
		 */
		BAD_REQUEST,
		/**
		 * AUTHENTICATION_REQUIRED
		 */
		AUTHENTICATION_REQUIRED,
		/**
		 * INTERNAL_SERVER_ERROR
		 */
		INTERNAL_SERVER_ERROR

	}

}
