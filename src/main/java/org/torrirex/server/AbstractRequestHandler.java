package org.torrirex.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.parameter.Parameters;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.ArrayUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Base class for implementing request handlers. A request handler
 * is the first step in a request processing pipe.
 * <p>
 * A request handler is able to handle a patter which is defined by 
 * an RegEx expression.
 */
public abstract class AbstractRequestHandler implements RequestHandler {

    /**
     * Logger shared by all handler subclasses.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(AbstractRequestHandler.class);

    protected static final String DEFAULT_JSESSIONID_NAME = "JSESSIONID";
    
    protected static final String DEFAULT_JSESSIONID_PARAM = "jsessionid";
    
    /**
     * Request parameter name. Its presence, whatever its value, asks for a text/plain response.
     */
    public static final String REQUEST_PLAIN = "$PLAIN_TEXT$";
    
    /**
     * Unique id the this request handler.
     */
    private String id;
    
    /**
     * Pattern to match the query (URI request).
     */
    private Pattern pattern;
    
    /**
     * The path of the handler relative to the main context
     */
    private String path;
    
    /**
     * The instance to the server root context. Usually set during
     * initialization.
     */
    private ServerContext serverRoot;
    
    /**
     * True if the handler is active (enabled).
     */
    private boolean active;
    
    /**
     * Set by checkHandlerInitialization after init completes.
     */
    private AtomicBoolean initialized = new AtomicBoolean();
    
    /**
     * The number of requests satisfied by this handler.
     */
    private volatile int requests;
    
    /**
     * The filters attached to this handler.
     */
    private volatile RequestFilter []filters = new RequestFilter[0];
    
    //------------------------------------------------------------
    // Miscelanous parameters
    private boolean compress = true;
 
    /**
     * Unlike the filter version, a root path also yields "[/]?(.*)", so group 1 always exists. For
     * example, "/docs" gives "/docs[/]?(.*)", and "/docs/a/b.html" yields group 1 "a/b.html".
     */
    public static String getMatchAllPattern(String path) {
        if(URLUtilities.isRootPath(path)) {
            return "[/]?(.*)";
        }
        return path +  "[/]?(.*)";
    }
    
    /**
     * Default constructor.
     */
    public AbstractRequestHandler() {
        // The default pattern matches every path and captures it without a leading slash.
        this("uri_" + System.currentTimeMillis(), "[/]?(.*)");
    }
    
    /**
     * Create a new request handler and assign an ID.
     * RegEx pattern is defined as ".*" then the request handler should
     * intercept all requests.
     * 
     * @param id the request handler id
     */
    public AbstractRequestHandler(String id) {
        this(id, null);
    }

    /**
     * Create a new request handler.
     * 
     * @param id the request handler id
     * @param pattern the regex pattern which defines which requests
     *      the handler should process
     */
    public AbstractRequestHandler(String id, String pattern) {
        this.id = id;
        if(StringUtilities.isEmpty(pattern)) {
            // ".*" has no capturing group, so getPathParam has no group to return under this
            // default.
            pattern = ".*";
        }
        setPattern(pattern);
    }
    
    @Override
    public final String getId() {
        return id;
    }
    
    protected final void setId(String id) {
        this.id = id;
    }
    
    public final Pattern getCompiledPattern() {
        return pattern;
    }
    
    @Override
    public final String getPattern() {
        return pattern.pattern();
    }

    public void setPath(String path) {
        this.path = path;
        // Replaces any pattern given to the constructor. The path is inserted into the regex
        // unescaped.
        setPattern(path + "[/]?(.*)");
    }

    public String getPath() {
        return path;
    }

    protected void setPattern(String pattern) {
        ArgumentUtilities.validateIfNotNull(pattern, "pattern");
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    public int getRequests() {
        return requests;
    }
    
    public boolean isInitialized() {
        return initialized.get();
    }

    protected final ServerContext getServerInfo() {
        return serverRoot;
    }

    public Collection<RequestFilter> getFilters() {
        // Fixed-size view of the current array. Filters added later go into a new array, so an
        // earlier view does not show them.
        return Arrays.asList(filters);
    }

    /**
     * Requires the whole path to match, whereas getPathParam uses find().
     */
    public boolean match(String requestPath, RequestContext context) {
        if(pattern == null) {
            return false;
        }
        Matcher matcher = this.pattern.matcher(requestPath);
        return matcher.matches();
    }

    public RequestHandlerStatistics getStatistics() {
        return null;
    }

    public void addFilter(RequestFilter filter) {
        // Assigning to the volatile field publishes the new array to request threads. Chains
        // created earlier keep the array they were built with.
        synchronized(this) {
            filters = ArrayUtilities.addObject(filters, filter);
        }
    }

    private void init(ServerContext serverRoot) {
        this.serverRoot = serverRoot;
        // Filters are initialized before the handler's own doInit, so doInit can rely on them.
        // Filters added after init are never initialized here.
        for(RequestFilter filter : filters) {
            AbstractRequestFilter.checkFilterInitialization(filter, serverRoot);
        }
        doInit(serverRoot);
    }

    protected void doInit(ServerContext serverRoot) {
    }
    
    protected String getURI(String path) {
        // Requires init to have run; serverRoot is null until then. The cast selects the String
        // overload.
        return serverRoot.getURI(path, (String)null);
    }
    
    protected String getURI(String path, Parameters parameters) {
        return serverRoot.getURI(path, parameters);
    }
    
    /**
     * Internal primary request handling method. Analyze the request path
     * and generate the data, file or error to send in response.
     * 
     * @param context context the execution context
     * @throws IOException if a processing error occur
     */
    public final void handleRequest(RequestContext context) throws IOException {
        // A new chain per request, because the chain keeps its own position. doHandleRequest runs
        // only if every filter passes the request on.
        RequestFilterChainImpl chain = new RequestFilterChainImpl();
        chain.filter(context);
    }
    
    protected abstract void doHandleRequest(RequestContext context) throws IOException;
    
    protected void onRegister() {
        
    }
    
    protected void onUnregister() {
        
    }
    
    protected String getPathParam(RequestContext context, int index) {
        Matcher matcher = getCompiledPattern().matcher(context.getRequest().getRequestPath());
        // The index is 0-based and maps to group index + 1. For example, with "/docs[/]?(.*)" and
        // "/docs/a", index 0 returns "a". Because find() is used, the pattern need not cover the
        // whole path.
        if(matcher.find() && index < matcher.groupCount()) {
            return matcher.group(index + 1);
        }
        return null;
    }
    
    /**
     * Avoid the cached stored in the client.
     */
    protected void avoidCache(RequestContext context) {
        context.getResponse().getHeaders().setString("Cache-Control", "no-cache");
        context.getResponse().getHeaders().setLong("Expires", 0);
    }
    
    /**
     * Set a max age for the data in the client. If a request for the 
     * same file under the max-age interval is a local cache is used.
     * 
     * @param maxAge the max age in seconds
     */
    protected void maxAge(RequestContext context, long maxAge) {
        context.getResponse().getHeaders().setString("Cache-Control", "max-age=" + maxAge);
        // Expires is an absolute time in milliseconds. For example, maxAge 3600 gives now +
        // 3,600,000. The 1000L keeps the multiplication in long.
        context.getResponse().getHeaders().setLong("Expires", 
                System.currentTimeMillis() + maxAge * 1000L);
    }
    
    /**
     * Set the last modified date.
     * 
     * @param modifiedDate the last modification date
     */
    protected void setModifiedDate(RequestContext context, long modifiedDate) {
        context.getResponse().getHeaders().setDate("Last-Modified", new Date(modifiedDate));
     }
    
    protected void setFileName(RequestContext context, String fileName) {
        if(fileName != null) {
            // Only the file-name part is sent, so directory components of the given path never
            // reach the header.
            String headerValue = "attachment; filename=" + FileUtilities.getFileName(fileName);
            context.getResponse().getHeaders().setString("Content-Disposition", headerValue);
        }
    }       

    protected void setCharacterEncoding(RequestContext context, String characterEncoding) {
        context.getResponse().setCharacterEncoding(characterEncoding);
    }       
    
    /**
     * Set the seconds of time that the file will be cached by the client.
     * @param seconds the seconds of time that the file will expire
     */
    protected void setExpires(RequestContext context, int seconds) {
        // Zero disables caching. Any other value, including a negative one, is passed on as
        // max-age.
        if(seconds == 0) {
            avoidCache(context);
        } else {
            maxAge(context, seconds);
        }
    }

    protected void sendOK(RequestContext context) {
        context.getResponse().setStatus(Response.Status.OK);
    }    

    protected void sendNotFound(RequestContext context) {
        context.getResponse().setStatus(Response.Status.NOT_FOUND);
    }    

    protected void sendNotFound(RequestContext context, String message) throws IOException {
        context.getResponse().sendError(Response.Status.NOT_FOUND, message);
    }    

    protected void sendNotModified(RequestContext context) {
        context.getResponse().setStatus(Response.Status.NOT_MODIFIED);
    }    

    protected String getJSessionId(RequestContext context) {
        Cookie cookie = context.getRequest().getCookie(DEFAULT_JSESSIONID_NAME);
        // Lookup order is the cookie, then the request parameter, then the session id.
        if(cookie != null && cookie.getValue() != null) {
           return cookie.getValue();
        }
        String jSessionId = context.getRequest().getString(DEFAULT_JSESSIONID_PARAM);
        if(jSessionId != null) {
           return jSessionId;
        }
        return context.getRequest().getSession().getId();
    }
    
    protected void sendError(RequestContext context, Response.Status status) throws IOException {
        sendError(context, status, null, null);
    }

    protected void sendError(RequestContext context, Response.Status status, String message) throws IOException {
        sendError(context, status, message, null);
    }
    
    protected void sendError(RequestContext context, Response.Status status, String message, Throwable throwable) 
        throws IOException {
        // At the time the error come, the response can be already commited
        if(context.getResponse().isCommitted()) {
            if(LOGGER.isWarnEnabled()) {
                LOGGER.debug("Cannot send error code to client, because the respose is commited");
            }
            return;
        }
        Response response = context.getResponse();
        String msgTmp = ExceptionUtilities.extractMessage(message, throwable);
        // With a throwable, the message is merged through extractMessage; otherwise the explicit
        // message is used, and failing that, the bare status.
        if(throwable != null) {
            response.sendError(status, msgTmp);
        } else if(message != null) {
            response.sendError(status, message);
        } else {
            context.getResponse().sendError(status);
        }
    }
    
    protected void sendInternalError(RequestContext context, Throwable t) throws IOException {
        sendError(context, Response.Status.INTERNAL_SERVER_ERROR, null, t);
    }

    protected String getMimeTypeByExtension(String extension) {
        return RequestService.getInstance().getMimeTypeByExtension(extension);
    }
    
    public String getMimeTypeByPath(String path) {
        String extension = FileUtilities.getFileExtension(FileUtilities.getFileName(path));
        if(extension == null) {
            // Paths without an extension are served as generic binary data.
            return "application/octet-stream";
        }
        return getMimeTypeByExtension(extension);
    }
    
    protected void setCompress(boolean compress) {
        this.compress = compress;
    }
    
    /**
     * A typical use of this method is: 
     * 
     * <blockquote><pre>
     *  long modifiedDate = getLastModifyDate(context);
     *  if(checkIfNotModified(modifiedDate)) {
     *      return;
     *  }
     *  sendFile(file);
     * </pre></blockquote>
     * 
     * @param lastModified last modified time of the resource
     * @return true if the contents of the stream was not modified and 
     *      the data was not sent
     */
    protected boolean checkIfNotModified(RequestContext context, long lastModified) {
        Date requestLastModified = context.getRequest().getHeaders().getDateTime("If-Modified-Since", 
                (Date)null);
        if(requestLastModified == null) {
            return false;
        }
        // Not modified when the header time is at or after lastModified in whole seconds (the
        // header has no milliseconds): lastModified 10,500 ms against a header of 10,000 ms is
        // not modified.
        if(!(requestLastModified.getTime() < lastModified / 1000 * 1000)) {
            sendNotModified(context);
            return true;
        }
        return false;
    }
    
    /**
     * Send an stream to the client.
     * 
     * @param data the stream
     * @throws IOException if a stream error occur
     */
    protected void sendData(RequestContext context, InputStream data) throws IOException {
        // -1 means no Content-Length header is set.
        sendData(context, data, null, -1);
    }
    
    protected void sendData(RequestContext context, InputStream data, String contentType) 
            throws IOException {
        // The long size is cast to int, so sizes above Integer.MAX_VALUE are truncated.
        sendData(context, data, contentType, (int)IOUtilities.getStreamSize(data));
    }
    
    protected void sendData(RequestContext context, InputStream data,  String contentType, 
            int contentLength) throws IOException {
        OutputStream outputStream = prepareSendData(context, contentType, contentLength);
        try {
            IOUtilities.appendStream(outputStream, data);
        }
        finally {
            // Closing also finishes a GZIP stream, which writes its trailer. Without it the
            // compressed body is incomplete.
            outputStream.close();
        }
    }
    
    protected OutputStream prepareSendData(RequestContext context, String contentType, 
            int contentLength) throws IOException {
        Response response = context.getResponse();
        boolean supportsGzip = false;
        // Gzip is used only when compression is enabled and the client lists gzip. The header is
        // set before the output stream is obtained.
        if(compress) {
            String encoding = 
                context.getRequest().getHeaders().getString("Accept-Encoding");
            if(encoding != null && encoding.toLowerCase().contains("gzip")) {
                supportsGzip = true;
                context.getResponse().getHeaders().setString("Content-Encoding", "gzip");
            }
        }
        response.setStatus(Response.Status.OK);
        if(StringUtilities.isEmpty(contentType)) {
            contentType = getMimeTypeByPath(context.getRequest().getRequestPath());
        }
        context.setContentType(contentType);
        // Content-Length is set only when compression is off, because gzip changes the byte count.
        // With compression on but no gzip from the client, the length is still omitted.
        if(!compress) {
            if(contentLength != Integer.MIN_VALUE && contentLength > 0) {
                response.setContentLength(contentLength);
            }
        }
        OutputStream outputStream = context.getResponse().getOutputStream();
        if(supportsGzip) {
            // Callers of prepareSendData must close the returned stream for the gzip trailer to be
            // written.
            outputStream = new GZIPOutputStream(outputStream);
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Send to '" + context.getRequest().getRequestPath() + "'" +
                    ", contentType=" + contentType + ", contentLength=" + contentLength +
                    ", compressed=" + compress);
        }
        return outputStream;
    }
    
    public long getLastModified(String requestURI) {
        // Always the current time, so by default every resource looks freshly modified.
        return System.currentTimeMillis();
    }
    
    protected void initHandler(RequestHandler handler, ServerContext serverRoot) {
        
    }

    /**
     * If requested must override the content type to text/plain instead text/html.
     * <p>
     * This method is needed because sometimes is required to render the 
     * content as plain text because the use of upload forms in which data is
     * sent using a multipart/form-data. The rendered pages must execute 
     * inline JavaScript in order to get a response that must be interpreted
     * as a text/plain.
     */
    protected String setPlainTextContentTypeIfRequired(RequestContext context, String defaultContentType) {
        if(context.getRequest().containsName(REQUEST_PLAIN)) {
            return "text/plain";
        }
        return defaultContentType;
    }
    
    public static boolean checkIfPlainTextRequired(RequestContext context) {
        return context.getRequest().containsName(REQUEST_PLAIN);
    }
    
    public static void checkHandlerInitialization(RequestHandler requestHandler, 
            ServerContext serverContext) {
        if(requestHandler instanceof AbstractRequestHandler) {
            AbstractRequestHandler abstractRequestHandler = (AbstractRequestHandler)requestHandler;
            // Same guard as for filters; see AbstractRequestFilter.
            if(!abstractRequestHandler.initialized.get()) {
                synchronized(abstractRequestHandler) {
                    if(!abstractRequestHandler.initialized.get()) {
                        abstractRequestHandler.init(serverContext);
                        abstractRequestHandler.initialized.set(true);
                        LOGGER.debug("Request handler '%s' was initialized", requestHandler.getClass());
                    }
                }
            }
        }
    }
    
    @Override
    public String toString() {
        return new StringBuilder()
            .append(ClassUtilities.shortClassName(getClass()))
            .append("{")
            .append("id=").append(getId())
            .append(", pattern=").append((getCompiledPattern() == null) ? "NOT SET" : getCompiledPattern().pattern())
            .append("}")
            .toString();
    }
    
    /**
     * Inner class so that finished can reach the handler's filters, request count and
     * doHandleRequest.
     */
    class RequestFilterChainImpl extends AbstractFilterChain {
        
        RequestFilterChainImpl() {
            super(filters);
        }
        
        @Override
        protected void finished(RequestContext context) throws IOException {
            // Counts only requests that reached the handler body, not those stopped by a filter.
            synchronized(AbstractRequestHandler.this) {
                requests++;
            }
            AbstractRequestHandler.this.doHandleRequest(context);
        }
        
    }
    
}
