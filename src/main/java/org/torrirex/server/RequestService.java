package org.torrirex.server;

import java.util.Collection;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Request service for working with request handlers.
 * <p/>
 * Request service acts as an entry point for client requests. {@link RequestContext} is abstraction of client
 * request-response pattern.
 * <p/>
 * Once request comes to request service, the execution process is handled over to {@link RequestHandler}. The handler
 * is based on path of clients' request. If no handler is found for request {@link RequestHandlerNotFoundException}.
 * Optionally you can set root request in request service. This should be placed at last, and all requests that have not
 * their own request handlers are processed by the root.
 * <p/>
 * {@link RequestService#removeRequestHandler(RequestHandler)} might result into strange
 * behavior and should be avoided. Instead <code>active</code> attribute of request handler should be set to
 * <code>true</code> or <code>false</code>
 * <p/>
 * The filters from {@link RequestService#addRequestFilter(RequestFilter)} are common of all request handlers.
 * While request filtes added to particular handler are valid only for that request handler.
 *
 * @see RequestHandler
 * @see RequestFilter
 */
public abstract class RequestService extends AbstractService {
	/**
	 * Id of request service
	 */
	public final static String ID = "RequestService";

	/**
	 * Request service instane
	 *
	 * @return request service instance
	 */
	public static RequestService getInstance() {
		// Looks the service up under ID in the running application. The cast assumes that whatever
		// is registered under that key is a RequestService; any other type there fails with
		// ClassCastException.
		return (RequestService) ApplicationContext.getApplication().getService(ID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		// Every subclass reports this same constant, which is also the key getInstance looks up,
		// so the registered implementation is found under one fixed id.
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<? extends Service> getServiceClass() {
		// Reports the abstract type instead of the runtime class, so an implementation such as
		// RequestServiceImpl is identified as RequestService, the type getInstance casts to.
		return RequestService.class;
	}

	/**
	 * Gets application server context
	 *
	 * @return application server context
	 */
	public abstract ServerContext getServerContext();

	/**
	 * Sets server context of request service
	 *
	 * @param serverContext server context
	 */
	public abstract void setServerContext(ServerContext serverContext);

	/**
	 * Sets root request handler of all request handlers
	 *
	 * @param root root request handler
	 */
	public abstract void setRootRequestHandler(RequestHandler root);

	/**
	 * Gets root request handler
	 *
	 * @return root request handlers
	 */
	public abstract RequestHandler getRootRequestHandler();

	/**
	 * Gets request filters common for all request handlers
	 *
	 * @return request filter common for all request handlers
	 */
	public abstract Collection<RequestFilter> getRequestFilters();

	/**
	 * Adds request filter to request service
	 *
	 * @param filter the filter
	 * @return added filter
	 */
	public abstract RequestFilter addRequestFilter(RequestFilter filter);

	/**
	 * Adds request filter to specific request handler
	 *
	 * @param handlerId id of handler
	 * @param filter    request filter
	 * @return handler of filter
	 */
	public abstract RequestHandler addRequestFilter(String handlerId, RequestFilter filter);

	/**
	 * Adds request handler into request service
	 *
	 * @param handler request handler
	 * @return added request handler
	 */
	public abstract RequestHandler addRequestHandler(RequestHandler handler);

	/**
	 * Removes request handler request service
	 *
	 * @param id id of request handler
	 * @return request handler if has been succesfully removed
	 */
	public abstract RequestHandler removeRequestHandler(String id);

	/**
	 * Removes request handler request service
	 *
	 * @param handler request handler
	 * @return true if removed
	 */
	public abstract boolean removeRequestHandler(RequestHandler handler);

	/**
	 * Registers  an {@link ExceptionHandler} for certain type of exceptions.
	 * The exception handler is used by
	 * {@link RequestServiceImpl#handlerException(RequestContext, Throwable)}. The method checks
	 * if there is an registered exception handler to handle the certain type of exception.
	 * <p/>
	 * Every throwable is compared with types by using
	 * {@link org.torrirex.exception.ExceptionUtilities#containsTypeOf(Throwable, Class)}
	 *
	 * @param throwableClass type of error
	 * @param exceptionHandler the error handler
	 */
	public abstract void addExceptionHandler(Class<? extends Throwable> throwableClass, ExceptionHandler exceptionHandler);

	/**
	 * Sets default exception handler
	 *
	 * @param defaultHandler default exception handler
	 */
	public abstract void setDefaultExceptionHandler(ExceptionHandler defaultHandler);

    /**
     * Gets request handler based on request path and optional client request and response
     *
     * @param requestPath request path
     * @param context     the request context
     * @return request handler if it's found in request service
     */
    public abstract RequestHandler getRequestHandlerByRequest(String requestPath, RequestContext context);

    /**
     * Gets request handler based on id
     *
     * @param id the id of handler
     * @return request handler
     */
    public abstract RequestHandler getRequestHandlerById(String id);

	/**
	 * Finds request handler based on its id, null if handler is not found.
	 *
	 * @param id the id of handler
	 * @return request handler
	 */
	public abstract RequestHandler findRequestHandlerById(String id);


	/**
	 * Gets request handler that has been registered.
	 *
	 * @return request handlers
	 */
	public abstract Collection<RequestHandler> getRequestHandlers();

    /**
     * Gets mime type depending on file extension
     *
     * @param fileExtension file extension
     * @return mime type
     */
    public abstract String getMimeTypeByExtension(String fileExtension);

    /**
     * Registers new mime type
     * @param extension     extension of the file
     * @param mimeType      mime type
     */
    public abstract void addMimeType(String extension, String mimeType);
}
