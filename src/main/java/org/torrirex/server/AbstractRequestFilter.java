/*
 * Base for request filters holding an id and a compiled regex pattern. The static
 * checkFilterInitialization initializes an AbstractRequestFilter lazily on first use: init stores
 * the server context and then calls the doInit hook. onRegister and onUnregister are empty hooks
 * for subclasses.
 */
package org.torrirex.server;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;

public abstract class AbstractRequestFilter implements RequestFilter {
    
    private static Logger LOGGER = LoggerFactory.getLogger(AbstractRequestFilter.class);
    
    private String id;
    
    private Pattern pattern;
    
    private ServerContext serverContext;
    
    /**
     * Lets checkFilterInitialization test the flag without locking on the common
     * already-initialized path.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    
    /**
     * A root path gives ".*"; otherwise "/api" gives "/api[/]?(.*)", which matches "/api" and
     * "/api/x" with "x" as group 1.
     */
    public static String getMatchAllPattern(String path) {
        if(URLUtilities.isRootPath(path)) {
            return ".*";
        }
        return path +  "[/]?(.*)";
    }
    
    protected AbstractRequestFilter() {
        // The default id is built from the current time in milliseconds.
        this("filter_" + System.currentTimeMillis());
    }
    
    protected AbstractRequestFilter(String id) {
        this(id, null);
    }
    
    protected AbstractRequestFilter(String id, String pattern) {
        this.id = id;
        // A null or empty pattern becomes ".*", which matches every path.
        if(StringUtilities.isEmpty(pattern)) {
            pattern = ".*";
        }
        setPattern(pattern);
    }

    @Override
    public final String getId() {
        return id;
    }
    
    public final void setId(String id) {
        this.id = id;
    }
    
    @Override
    public final String getPattern() {
        // Returns the source text of the compiled pattern, which AbstractFilterChain matches
        // against the request path.
        return pattern.pattern();
    }
    
    protected void setPattern(String pattern) {
        ArgumentUtilities.validateIfNotNull(pattern, "pattern");
        // An invalid regex makes Pattern.compile throw PatternSyntaxException, leaving the
        // previous pattern in place.
        this.pattern = Pattern.compile(pattern);
    }
    
    public boolean isInitialized() {
        return initialized.get();
    }

    public ServerContext getServerContext() {
        return serverContext;
    }
    
    /**
     * Reached only through checkFilterInitialization, and once per instance unless it throws.
     */
    private void init(ServerContext serverContext) {
        this.serverContext = serverContext;
        doInit(serverContext);
    }
    
    protected void doInit(ServerContext serverContext) {
    }
    
    protected void onRegister() {
        
    }
    
    protected void onUnregister() {
        
    }
    
    public static void checkFilterInitialization(RequestFilter requestFilter, 
            ServerContext serverContext) {
        // Filters of other types receive no initialization here.
        if(requestFilter instanceof AbstractRequestFilter) {
            AbstractRequestFilter abstractRequestFilter = (AbstractRequestFilter)requestFilter;
            // Only one caller runs init at a time, and others wait for it. The flag is set only
            // after init completes, so a failed init is retried on the next call.
            if(!abstractRequestFilter.initialized.get()) {
                synchronized(abstractRequestFilter) {
                    if(!abstractRequestFilter.initialized.get()) {
                        abstractRequestFilter.init(serverContext);
                        abstractRequestFilter.initialized.set(true);
                        LOGGER.debug("Request handler '%s' was initialized", requestFilter.getClass());
                    }
                }
            }
        }
    }
    
}
