package org.torrirex.resource;

import java.util.Map;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;

/**
 * This class contains various utility method that can be used by a resource
 * locator to perform various tasks
 */
public final class ResourceUtilities {

	private static Logger LOGGER = LoggerFactory.getLogger(ResourceUtilities.class);

	/** Separator of schemes */
	private static final String SCHEME_SEPARATOR = "://";

	private static final String FILE_SCHEME = "file";
	
	/**
	 * Matched case-insensitively: URL.toExternalForm() writes file URLs as "file:/tmp/a.png", with
	 * a single slash and no "://".
	 */
	private static final String FILE_SCHEME_WITH_SEPARATOR = "file:/";

	/** Length of scheme separator */
	private static final int SCHEME_SEPARATOR_LENGTH = SCHEME_SEPARATOR.length();

	private static final String INVALID_FORMAT = "Malformed resource format, should be scheme://path : ";

	public static String getClassLoaderResourceURI(String path) {
		return getResourceURI(ResourceServiceImpl.CLASSLOADER_SCHEME, path);
	}

	public static String getResourceURI(String scheme, String path) {
		StringBuilder builder = new StringBuilder(64);
		builder.append(scheme).append(SCHEME_SEPARATOR);
		URLUtilities.normalizePath(builder, path);
		return builder.toString();
	}

	public static String getResourceURI(String scheme, String path, Map<String, ?> queryParameters) {
		return getResourceURI(scheme, path, URLUtilities.encodeParameters(queryParameters));
	}

	/**
	 * Get string uri of resource.
	 * 
	 * @param scheme
	 * @param path
	 * @param query
	 * @return a string which should be compatible with create into URI
	 */
	public static String getResourceURI(String scheme, String path, String query) {
		StringBuilder builder = new StringBuilder(64);
		builder.append(scheme).append(SCHEME_SEPARATOR);
		URLUtilities.normalizePath(builder, path);
		// Only a non-empty query adds the '?' separator.
		if (StringUtilities.isNotEmpty(query)) {
			builder.append('?').append(query);
		}
		return builder.toString();
	}

	public static String getResourceURI(Resource baseResource, String path) throws ResourceException {
		String baseResourceURI = baseResource.getURI();
		String baseScheme = getResourceScheme(baseResourceURI);
		String basePath = getResourcePath(baseResourceURI);
		String baseQuery = getResourceQuery(baseResourceURI);
		StringBuilder builder = new StringBuilder(64);
		builder.append(basePath).append('/').append(path);
		return getResourceURI(baseScheme, builder.toString(), baseQuery);
	}

	/**
	 * Get the scheme of a resource string.
	 * 
	 * @param resource the string representing the resource
	 * @return Scheme
	 * @throws ResourceException if resource is malformed
	 */
	public static String getResourceScheme(String resource) throws ResourceException {
		ArgumentUtilities.validateIfNotNull(resource, "resource");

		// The first "://" splits; the scheme keeps its original case.
		int index = resource.indexOf(SCHEME_SEPARATOR);
		if (index == -1) {
			if (resource.toLowerCase().startsWith(FILE_SCHEME_WITH_SEPARATOR)) {
				// Always lower-case "file", whatever case the input used.
				return FILE_SCHEME;
			}
			throw new ResourceException(INVALID_FORMAT + resource);
		}

		return resource.substring(0, index);
	}

	/**
	 * Get the file part of the resource.
	 * 
	 * @param resource the resource
	 * @return resource file
	 */
	public static String getResourceFile(String resource) {
		int index = resource.indexOf(SCHEME_SEPARATOR);
		if (index == -1) {
			if (resource.toLowerCase().startsWith(FILE_SCHEME_WITH_SEPARATOR)) {
				// 6 is the length of "file:/", so "file:/tmp/a.png" gives "tmp/a.png", without the
				// leading slash.
				return resource.substring(6);
			}
			ArgumentUtilities.illegalArgumentException(resource, "resource");
		}
		return resource.substring(index + SCHEME_SEPARATOR_LENGTH);
	}

	/**
	 * Get the path of a resource string.
	 * 
	 * @param resource the resource
	 * @return resource path
	 */
	public static String getResourcePath(String resource) {
		String file = getResourceFile(resource);
		// Split at the first '?'; a '#' fragment is not removed.
		int index = file.indexOf("?");
		if (index == -1) {
			return file;
		}
		return file.substring(0, index);
	}

	/**
	 * Get the uri query of a resource string.
	 * 
	 * @param resource the resource
	 * @return resource uri query, or null if there is none
	 */
	public static String getResourceQuery(String resource) {
		// Searches the whole string; a trailing '?' gives an empty query, not null.
		int index = resource.indexOf("?");
		if (index == -1) {
			return null;
		}
		return resource.substring(index + 1);
	}
	
}
