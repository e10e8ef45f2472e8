package org.torrirex.server;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.configuration.ConfigurationFactory;

/**
 * Runs the server program in a servlet container: init starts the application configured by the
 * servlet's init parameters, each request goes to the request handler of its path, destroy stops
 * the application.
 */
public class ServerServlet extends HttpServlet {
	/**
	 * Name of the thread that loads the plug-ins in PRODUCTION
	 */
	private static final String LOADER_THREAD = "Application Loader";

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
		CountDownLatch started = new CountDownLatch(1);
		server.getApplication().addApplicationEventListener(event -> {
			if (event.getType() == ApplicationEvent.Type.STARTED) {
				started.countDown();
			}
		});
		server.startup();
		serverContext = new ServerContextImpl();
		server.getApplication().getService(RequestService.class).setServerContext(serverContext);
		// In PRODUCTION startup returns before the loader thread has loaded the plug-ins, whose
		// handlers the first requests need: wait for STARTED, or for the loader's end when the load
		// fails without STARTED.
		try {
			while (!started.await(100, TimeUnit.MILLISECONDS)) {
				if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> LOADER_THREAD.equals(t.getName()))) {
					break;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServletException(e);
		}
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
