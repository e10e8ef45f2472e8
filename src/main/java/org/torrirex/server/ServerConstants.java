package org.torrirex.server;

/**
 * Aurora client server constants
 */
public class ServerConstants {
	/**
	 * Constant for root path
	 */
	public static final String ROOT_PATH = "/";

	/**
	 * Path to all destination under some path
	 */
	public final static String PATH_ALL_MATCH_SUFIX = "[/]?(.*)";

	/**
	 * All patern match
	 */
	public final static String ALL_MATCH = ".*";

	/**
	 * No operation handler path
	 */
	public final static String NOOP_HANDLER_PATH = "noop";


	//-------------------------------------------------------------------------
	// Properties
	//-------------------------------------------------------------------------
	/**
	 * Containts useful information about client installation sources
	 */
	public final static String UI_DOWNLOAD_PROP = "aurora.client.download";

	/**
	 * Relative path where user interface ( or server artifacts ) will be downloaded from
	 */
	public final static String PARAM_DOWNLOAD_REL_PROP = "aurora.client.download.rel";

	/**
	 * Embedded server
	 */
	public final static String PARAM_WEBSERVER_EMBEDDED = "aurora.webserver.embedded";

	/**
	 * Webserver port
	 */
	public final static String PARAM_WEBSERVER_PORT = "aurora.webserver.port";

	/**
	 * Context path of user interface
	 */
	public final static String PARAM_WEBSERVER_CONTEXT = "aurora.webserver.context";

	/**
	 * Servlet context
	 */
	public final static String PARAM_SERVLET_CONTEXT = "aurora.servlet.context";

	/**
	 * Default propocol of server
	 */
	public final static String PARAM_EXTERNAL_PROTOCOL = "aurora.external.protocol";

	/**
	 * Default servers host
	 */
	public final static String PARAM_EXTERNAL_HOST = "aurora.external.host";

	/**
	 * Default servers port
	 */
	public final static String PARAM_EXTERNAL_PORT = "aurora.external.port";

	/**
	 * Save directory of multipart uploaded files
	 */
	public final static String PARAM_MULTIPART_SAVE_DIR = "aurora.multipart.savedir";

	/**
	 * Maximal size of uploaded file
	 */
	public final static String PARAM_MULTIPART_MAX_SIZE = "aurora.multipart.maxsize";

	//-------------------------------------------------------------------------
	// Misc
	//-------------------------------------------------------------------------
	/**
	 * Request path group in pattern
	 */
	public final static String REQUEST_PATH_MONITOR_GROUP = "request.path";
}
