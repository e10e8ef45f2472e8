/*
 * Routes each request path to a registered handler, runs the shared filters in front of it, and
 * sends any failure to registered exception handlers, then a default one, then a plain 500
 * response. Handlers live in a volatile array ordered by pattern length, longest first; a handler
 * whose pattern is "/" or empty becomes the root fallback instead. Writers reassign the filter and
 * handler arrays inside synchronized(this), while readers iterate whatever array the volatile
 * field holds, without locking. executeHandler builds a chain over the current filters, runs the
 * init checks, then lets the handler run at the chain's end; every Throwable from these steps goes
 * to handlerException.
 */
package org.torrirex.server;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import org.torrirex.exception.ApplicationRuntimeException;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * Handler chain
 * <p/>
 * A request path that is not matched by any registered handler is processed by the root request handler.
 */
public class RequestServiceImpl extends RequestService {
    /**
     * Logger
     */
    private static Logger LOGGER = LoggerFactory.getLogger(RequestServiceImpl.class);

    /**
     * UIR request handlers comparator
     */
    private static final Comparator<RequestHandler> URI_COMPARATOR = new URIHandlersComparator<RequestHandler>();

    /**
     * Root request handler of frontrequestchain
     */
    private RequestHandler rootRequestHandler;

    /**
     * Request filters
     */
    private volatile RequestFilter[] filters = new RequestFilter[0];

    /**
     * Request handlers
     */
    private volatile RequestHandler[] handlers = new RequestHandler[0];

    /**
     * Exception handlers
     */
    private Collection<ErrorHandler> exceptionHandlers = CollectionUtilities.newConcurrentList();

    /**
     * Default exception handler
     */
    private ExceptionHandler defaultExceptionHandler;

    /**
     * Mime type resolver
     */
    private MimeTypeResolver mimeTypeResolver;

    /**
     * Server context
     */
    private ServerContext serverContext;

    /**
     * Ext map
     */
    private final Map<String, String> mimeTypes = CollectionUtilities.newConcurrentMap();

    /**
     * Create request service
     */
    public RequestServiceImpl() {
        // The defaults are put at construction, so a later addMimeType for the same extension
        // replaces them.
        initMimeTypes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestHandler getRootRequestHandler() {
        return rootRequestHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<RequestFilter> getRequestFilters() {
        // Arrays.asList gives a fixed-size list backed by the array the field holds at this
        // moment; add or remove on it throws UnsupportedOperationException.
        return Arrays.asList(filters);
    }

    /**
     * Gets server context
     *
     * @return server context
     */
    @Override
    public ServerContext getServerContext() {
        return serverContext;
    }

    /**
     * Sets server context
     *
     * @param serverContext server context
     */
    @Override
    public void setServerContext(ServerContext serverContext) {
        this.serverContext = serverContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setRootRequestHandler(RequestHandler root) {
        this.rootRequestHandler = root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestFilter addRequestFilter(RequestFilter filter) {
        // onRegister runs before the filter is put in the array and outside the lock.
        if (filter instanceof AbstractRequestFilter) {
            ((AbstractRequestFilter) filter).onRegister();
        }
        // The lock keeps two concurrent adds from both reading the same old array and losing one
        // filter; the volatile field makes the new array visible to executeHandler.
        synchronized (this) {
            this.filters = org.torrirex.utilities.ArrayUtilities.addObject(this.filters, filter);
        }
        LOGGER.info("Add request filter '%s'", filter.getClass().getName());
        return filter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestHandler addRequestHandler(RequestHandler handler) {
        LOGGER.info("Add request handler '%s', class '%s'", handler.getPattern(), handler.getClass().getName());
        if (handler instanceof AbstractRequestHandler) {
            ((AbstractRequestHandler) handler).onRegister();
        }

        // A pattern of "/" or an empty pattern, as judged by StringUtilities.isEmpty, replaces the
        // root instead of joining the array. A second such handler silently replaces the first,
        // and the root cannot be found by findRequestHandlerById, which searches only the array.
        String pattern = handler.getPattern();
        if ("/".equals(pattern) || StringUtilities.isEmpty(pattern)) {
            rootRequestHandler = handler;
        } else {
            synchronized (this) {
                // URI_COMPARATOR orders by pattern length, longest first, so for example
                // "/api/users" (10 chars) is tried before "/api" (4 chars) in
                // getRequestHandlerByRequest.
                handlers = org.torrirex.utilities.ArrayUtilities.addObject(handlers, handler, URI_COMPARATOR);
            }
        }
        return handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestHandler removeRequestHandler(String id) {
        // getRequestHandlerById throws RequestHandlerNotFoundException for an unknown id, and that
        // exception goes on to the caller.
        RequestHandler handler = getRequestHandlerById(id);
        if (handler != null) {
            // The handler leaves the array before onUnregister runs, so new lookups stop finding
            // it first.
            removeRequestHandler(handler);
            LOGGER.info("Remove request handler " + id);
            if (handler instanceof AbstractRequestHandler) {
                ((AbstractRequestHandler) handler).onUnregister();
            }
            return handler;
        } else {
            LOGGER.warn("Request handler with id '%s' was not found" + id);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean removeRequestHandler(RequestHandler handler) {
        int index;
        synchronized (this) {
            // The index is taken inside the same lock as the removal, so the result describes the
            // array that was actually changed; indexOf compares with equals.
            index = Arrays.asList(this.handlers).indexOf(handler);
            handlers = org.torrirex.utilities.ArrayUtilities.removeObject(this.handlers, handler);
        }
        // Returns true only if the handler was in the array; the root handler never is, so passing
        // the root returns false.
        if (index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestHandler addRequestFilter(String handlerId, RequestFilter filter) {
        // The lookup throws for an unknown id. A handler that is not an AbstractRequestHandler
        // fails the cast with ClassCastException.
        RequestHandler handler = getRequestHandlerById(handlerId);
        if (handler != null) {
            ((AbstractRequestHandler) handler).addFilter(filter);
        }
        return handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addExceptionHandler(Class<? extends Throwable> throwableClass, ExceptionHandler exceptionHandler) {
        // Entries are checked in the order they are added, and the first match wins, so a specific
        // type registered after a broader one it extends is never reached.
        exceptionHandlers.add(new ErrorHandler(throwableClass, exceptionHandler));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDefaultExceptionHandler(ExceptionHandler defaultExceptionHandler) {
        this.defaultExceptionHandler = defaultExceptionHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestHandler getRequestHandlerByRequest(String requestPath, RequestContext context) {
        // The first match in longest-pattern-first order wins. For the same path, a longer pattern
        // that matches shadows every shorter one.
        for (RequestHandler handler : handlers) {
            if (handler.match(requestPath, context)) {
                return handler;
            }
        }

        // The root is used only after no handler in the array matches. With no root set, an
        // unmatched path throws instead of returning null.
        if (rootRequestHandler != null) {
            return rootRequestHandler;
        }
        throw new RequestHandlerNotFoundException("No request handler was found for : " + requestPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RequestHandler getRequestHandlerById(String id) {
        RequestHandler requestHandlerById = findRequestHandlerById(id);
        if (requestHandlerById != null) {
            return requestHandlerById;
        }
        throw new RequestHandlerNotFoundException("No request handler was found with id=" + id);
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
	public RequestHandler findRequestHandlerById(String id) {
		for (RequestHandler handler : this.handlers) {
			// A null id throws NullPointerException here. Ids are compared in array order, so the
			// first handler with a duplicate id is returned.
			if (id.equals(handler.getId())) {
				return handler;
			}
		}
		return null;
	}

	/**
     * Executes handlers for request
     *
     * @param context request context
     * @param handler request handler
     */
    public void executeHandler(RequestContext context, RequestHandler handler) {
        // The chain takes the filter array the field holds now, so filters added while this
        // request runs do not affect it.
        RequestFilterChainImpl chain = new RequestFilterChainImpl(handler);
        try {
            // Filters and handlers are initialized once, with the server context, before their
            // first request.
            for (RequestFilter filter : filters) {
                // These init checks run on every request before the chain starts; a failure here
                // reaches handlerException like a handler error.
                AbstractRequestFilter.checkFilterInitialization(filter, serverContext);
            }
            AbstractRequestHandler.checkHandlerInitialization(handler, serverContext);
            chain.filter(context);
        } catch (Throwable throwable) {
            // Catching Throwable, Errors included, means nothing escapes to the caller; every
            // failure ends in handlerException.
            handlerException(context, throwable);
        }
    }

    /**
     * Handles exception by registered exception handlers or by default exception handler
     *
     * @param context   request context
     * @param throwable exception to handle
     */
    public void handlerException(RequestContext context, Throwable throwable) {
        // Counter 1 marks the first, unwrapped exception.
        handlerException(context, throwable, 1);
    }

    /**
     * counter counts nested failures of exception handlers. Trace: call 1 has a handler that
     * throws, which makes call 2 with a wrapper; that handler throws too, which makes call 3; one
     * more throw makes call 4, which only logs and returns.
     */
    private void handlerException(RequestContext context, Throwable throwable, int counter) {
        // safety method
        if (counter > 3) {
            LOGGER.error("Too many exceptions to handle : ", throwable);
            return;
        }

        // go trough request handler and look if exception is here
        for (ErrorHandler exceptionHandler : exceptionHandlers) {
            // After a matching handler runs, the return below ends the search, even if it failed,
            // so the default handler never also runs for the same exception.
            if (ExceptionUtilities.containsTypeOf(throwable, exceptionHandler.getThrowableClass())) {
                try {
                    exceptionHandler.getHandler().handleException(context, throwable);
                } catch (Throwable t) {
                    ExceptionUtilities.checkAndRethrowInterruptedException(t);
                    // The wrapper's message names the class and message of the exception being
                    // handled, and its cause is the handler's own failure; the next pass matches
                    // handlers against this wrapper.
                    Throwable newException = new ExceptionHandlerWrapperException("Exception handling exception type : "
                            + throwable.getClass() + ", message : " + throwable.getMessage(), t);
                    handlerException(context, newException, counter + 1);
                }
                return;
            }
        }

        // try to resolve with default handler
        if (defaultExceptionHandler != null) {
            try {
                defaultExceptionHandler.handleException(context, throwable);
            } catch (Throwable t) {
                ExceptionUtilities.checkAndRethrowInterruptedException(t);
                LOGGER.error("Exception during handling exception : " + t.getMessage(), t);
                LOGGER.error("Original exception : " + throwable.getMessage(), throwable);
            }
        } else {
            LOGGER.error("Unhandled request exception : " + throwable.getMessage(), throwable);
            try {
                // The status can only be set while the response is not committed. When it already
                // is, the client gets whatever has been sent so far.
                if (!context.getResponse().isCommitted()) {
                    context.getResponse().sendError(Response.Status.INTERNAL_SERVER_ERROR);
                }
            } catch (IOException e) {
                LOGGER.error("Cannot send the error response : " + e.getMessage(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<RequestHandler> getRequestHandlers() {
        return Arrays.asList(handlers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMimeTypeByExtension(String extension) {

        // The map keys are lower-cased by addMimeType, so the lookup is lower-cased too.
        String mimeType = mimeTypes.get(extension.toLowerCase());
        // A null extension has already thrown NullPointerException at toLowerCase above.
        if (mimeType != null) {
            return mimeType;
        }

        // A configured resolver wins over the JDK guess below; whatever it returns, null included,
        // is returned as is.
        if (mimeTypeResolver != null) {
            return mimeTypeResolver.resolve(extension);
        }

        // guessContentTypeFromName works on a file name, so "file." plus the extension builds one;
        // it returns null for an extension it does not know.
        return URLConnection.guessContentTypeFromName("file." + extension);
    }

    /**
     * Get mime type resolver
     *
     * @return mime type resolver
     */
    public MimeTypeResolver getMimeTypeResolver() {
        return mimeTypeResolver;
    }

    /**
     * Set new mime type resolver
     *
     * @param contentTypeResolver content type resolver
     */
    public void setMimeTypeResolver(MimeTypeResolver contentTypeResolver) {
        this.mimeTypeResolver = contentTypeResolver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addMimeType(String extension, String mimeType) {
        // Lower-casing the key makes "CSS" and "css" the same entry; a repeated extension replaces
        // the earlier type.
        mimeTypes.put(extension.toLowerCase(), mimeType);
    }

    /**
     * Initialize content types ( initial )
     */
    private void initMimeTypes() {
        addMimeType("jar", "application/x-java-archive");
        addMimeType("jnlp", "application/x-java-jnlp-file");
        addMimeType("css", "text/css");
        addMimeType("js", "text/javascript");
    }

    /**
     * Class for saving handlers of exceptions
     *
     */
    static class ErrorHandler {
        /**
         * {@link Throwable} type
         */
        private Class<? extends Throwable> throwableClass;

        /**
         * {@link ExceptionHandler}
         */
        private ExceptionHandler handler;

        /**
         * Creates handlers for exceptions
         *
         * @param throwableClass throwable class
         * @param handler        exception handler
         */
        ErrorHandler(Class<? extends Throwable> throwableClass, ExceptionHandler handler) {
            // Pairs a throwable type with the handler that handlerException calls when the
            // exception contains that type.
            this.throwableClass = throwableClass;
            this.handler = handler;
        }

        /**
         * Gets throwable
         *
         * @return throwable
         */
        public Class<? extends Throwable> getThrowableClass() {
            return throwableClass;
        }

        /**
         * Gets exception handler
         *
         * @return exception handler
         */
        public ExceptionHandler getHandler() {
            return handler;
        }
    }

    /**
     * Compares request handlers by they length patterns in order to have the longest paterns first
     * {@link RequestServiceImpl#addRequestHandler(RequestHandler)}
     *
     * @param <T> type of object that compares
     */
    static class URIHandlersComparator<T> implements Comparator<T> {
        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(Object o1, Object o2) {
            String pattern1 = ((RequestHandler) o1).getPattern();
            String pattern2 = ((RequestHandler) o2).getPattern();
            // A null pattern counts as length 0, so such a handler sorts after every handler with
            // a pattern.
            int length1 = pattern1 != null ? pattern1.length() : 0;
            int length2 = pattern2 != null ? pattern2.length() : 0;

            // A shorter first pattern returns 1 so it sorts after the longer one, which gives the
            // longest-first order. Equal lengths return 0, so the comparator leaves their relative
            // order.
            if (length1 < length2) {
                return 1;
            } else if (length1 > length2) {
                return -1;
            }

            return 0;
        }

    }

    /**
     * Wraps exceptions thrown while handling another exception
     *
     */
    static class ExceptionHandlerWrapperException extends ApplicationRuntimeException {

        /**
         * ExceptionHandlerWrapperException
         */
        ExceptionHandlerWrapperException() {
        }

        /**
         * ExceptionHandlerWrapperException#ExceptionHandlerWrapperException(String)
         *
         * @param message message
         */
        ExceptionHandlerWrapperException(String message) {
            super(message);
        }

        /**
         * ExceptionHandlerWrapperException#ExceptionHandlerWrapperException(Throwable)
         *
         * @param cause cause
         */
        ExceptionHandlerWrapperException(Throwable cause) {
            super(cause);
        }

        /**
         * ExceptionHandlerWrapperException#ExceptionHandlerWrapperException(String, Throwable)
         *
         * @param message      message
         * @param cause cause
         */
        ExceptionHandlerWrapperException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Implementation of filter chain
     *
     */
    class RequestFilterChainImpl extends AbstractFilterChain {

        /**
         * Request handler
         */
        private RequestHandler handler;

        /**
         * RequestFilterChainImpl
         *
         * @param handler request handler
         */
        RequestFilterChainImpl(RequestHandler handler) {
            // The outer instance's filter array is read once here; the chain works on that array.
            super(RequestServiceImpl.this.filters);
            this.handler = handler;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void finished(RequestContext context) throws IOException {
            // The handler runs only from this end-of-chain callback, after the filters have passed
            // the context along.
            handler.handleRequest(context);
        }
    }
}
