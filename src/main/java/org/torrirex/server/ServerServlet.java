package org.torrirex.server;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.configuration.ConfigurationFactory;

/**
 * Runs the server program in a servlet container: init starts the application configured by the
 * servlet's init parameters, each request goes to the request handler of its path, destroy stops
 * the application.
 */
public class ServerServlet extends HttpServlet {
	/**
	 * Server running the application
	 */
	private Server server;

	/**
	 * Server context of the request service
	 */
	private ServerContext serverContext;

	/**
	 * Starts the application and waits until its plug-ins are loaded
	 */
	@Override
	public void init() throws ServletException {
		server = new Server(ConfigurationFactory.newHttpServletConfiguration(getServletConfig()));
		// the first requests need the handlers of the plug-ins
		try {
			server.startupAndWait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServletException(e);
		}
		serverContext = new ServerContextImpl();
		server.getApplication().getService(RequestService.class).setServerContext(serverContext);
	}

	/**
	 * @return the application the servlet runs
	 */
	Application getApplication() {
		return server.getApplication();
	}

	/**
	 * Stops the application, unless its shutdown hook already has (the JVM is exiting)
	 */
	@Override
	public void destroy() {
		Application application = getApplication();
		if (!application.isStopping() && !application.isStopped()) {
			server.shutdown();
		}
	}

	/**
	 * Runs the request handler of the request's path with the application and the request context
	 * bound to the thread; a path without handler is not found (404).
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Application application = getApplication();
		RequestContext context = new RequestContextImpl(request, response, application.getSession(), serverContext);
		ApplicationContext.setApplication(application);
		RequestContext.setContext(context);
		try {
			RequestServiceImpl requestService = (RequestServiceImpl) application.getService(RequestService.class);
			RequestHandler handler;
			try {
				handler = requestService.getRequestHandlerByRequest(context.getRequest().getRequestPath(), context);
			} catch (RequestHandlerNotFoundException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			requestService.executeHandler(context, handler);
		} finally {
			RequestContext.reset();
			ApplicationContext.reset();
		}
	}
}
