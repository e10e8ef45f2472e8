package org.torrirex.utilities;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for URLs, URL paths and URL query strings.
 */
public final class URLUtilities {

	private static final String FILE_PROTOCOL = "file";

	private URLUtilities() {
	}

	/**
	 * Returns true if the path designates the root: null, empty or a single "/".
	 * 
	 * @param path
	 *            the path
	 * @return true for a root path
	 */
	public static boolean isRootPath(String path) {
		return StringUtilities.isEmpty(path) || "/".equals(path);
	}

	/**
	 * Returns the URL in folder form, that is ending with '/', so relative URLs resolved against
	 * it are resolved inside it instead of replacing its last segment.
	 * 
	 * @param url
	 *            the url
	 * @return the url itself if it already ends with '/', or the url with a '/' appended
	 */
	public static URL getFolderURL(URL url) {
		String externalForm = url.toExternalForm();
		if (externalForm.endsWith("/")) {
			return url;
		}
		try {
			return new URL(externalForm + "/");
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Cannot get the folder URL of '" + externalForm + "'", e);
		}
	}

	/**
	 * Returns true if the url has the "file" protocol (case ignored).
	 * 
	 * @param url
	 *            the url
	 * @return true for a file URL
	 */
	public static boolean isFileURL(URL url) {
		return FILE_PROTOCOL.equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * Returns the last modification time of the URL's content, 0 if unknown. Reading it may open
	 * the content's stream (a file URL does), which is closed here.
	 * 
	 * @param url
	 *            the url
	 * @return the last modification time
	 */
	public static long getLastModified(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		long lastModified = connection.getLastModified();
		try {
			connection.getInputStream().close();
		} catch (IOException ignored) {
			// the stream could not be opened, so there is nothing to close
		}
		return lastModified;
	}

	/**
	 * Returns the file a file URL points to. Escaped characters ("%20") are decoded. A URL that
	 * is not a valid URI, such as one holding a raw space, is taken by its path as it is.
	 * 
	 * @param url
	 *            the file url
	 * @return the file
	 */
	public static File urlToFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		}
	}

	/**
	 * Returns the absolute file URL of a file, without checked exception.
	 * 
	 * @param file
	 *            the file
	 * @return the url
	 */
	public static URL fileToURL(File file) {
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Cannot get the URL of file '" + file + "'", e);
		}
	}

	/**
	 * Parses an URL query ("a=1&b=x%20y") into a map. Names and values are URL decoded in UTF-8.
	 * A name without '=' gets a null value, the inverse of {@link #encodeParameters(Map)}; for a
	 * repeated name the last value wins. Empty items ("a=1&&b=2") are skipped.
	 * 
	 * @param query
	 *            the query, without the leading '?'
	 * @return the decoded parameters
	 */
	public static Map<String, String> parseQuery(String query) {
		Map<String, String> parameters = CollectionUtilities.newMap();
		for (String item : query.split("&")) {
			if (item.length() == 0) {
				continue;
			}
			int index = item.indexOf('=');
			if (index == -1) {
				parameters.put(EncodingUtilities.decode(item), null);
			} else {
				parameters.put(EncodingUtilities.decode(item.substring(0, index)),
						EncodingUtilities.decode(item.substring(index + 1)));
			}
		}
		return parameters;
	}

	/**
	 * Returns the normalized form of a path.
	 * 
	 * @param path
	 *            the path
	 * @return the normalized path
	 * @see #normalizePath(StringBuilder, String)
	 */
	public static String normalizePath(String path) {
		StringBuilder builder = new StringBuilder(path.length());
		normalizePath(builder, path);
		return builder.toString();
	}

	/**
	 * Appends the normalized form of a path to the builder: backslashes become '/', the path
	 * gets no leading '/', empty and "." segments are dropped and ".." removes the segment before
	 * it (a ".." with nothing left to remove is dropped). A trailing '/' is kept. For example
	 * "/a\\b/./c/../d/" gives "a/b/d/".
	 * 
	 * @param builder
	 *            the builder the normalized path is appended to
	 * @param path
	 *            the path
	 */
	public static void normalizePath(StringBuilder builder, String path) {
		String slashedPath = path.replace('\\', '/');
		List<String> segments = new ArrayList<String>();
		for (String segment : slashedPath.split("/")) {
			if (segment.length() == 0 || ".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment)) {
				if (!segments.isEmpty()) {
					segments.remove(segments.size() - 1);
				}
				continue;
			}
			segments.add(segment);
		}

		Iterator<String> iterator = segments.iterator();
		while (iterator.hasNext()) {
			builder.append(iterator.next());
			if (iterator.hasNext() || slashedPath.endsWith("/")) {
				builder.append('/');
			}
		}
	}

	/**
	 * Encodes parameters as an URL query ("a=1&b=x+y"). Names are URL encoded in UTF-8, values
	 * with {@link #encodeParameter(Object)}; a null value gives the bare name.
	 * 
	 * @param parameters
	 *            the parameters
	 * @return the query, empty if there are no parameters
	 */
	public static String encodeParameters(Map<String, ?> parameters) {
		StringBuilder buffer = new StringBuilder();
		for (Map.Entry<String, ?> entry : parameters.entrySet()) {
			if (buffer.length() > 0) {
				buffer.append('&');
			}
			buffer.append(EncodingUtilities.encode(entry.getKey()));
			if (entry.getValue() != null) {
				buffer.append('=').append(encodeParameter(entry.getValue()));
			}
		}
		return buffer.toString();
	}

	/**
	 * Encodes a parameter value for an URL query: its string form (the name for an enum) URL
	 * encoded in UTF-8.
	 * 
	 * @param value
	 *            the value, not null
	 * @return the encoded value
	 */
	public static String encodeParameter(Object value) {
		return EncodingUtilities.encode(StringUtilities.getString(value));
	}

}
