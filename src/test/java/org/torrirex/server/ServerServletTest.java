/*
 * Runs ServerServlet inside embedded Jetty on a free local port, its init parameters pointing at a
 * freshly built repository and temporary storage folders, and sends real HTTP requests through the
 * JDK HttpClient. The shared EVENTS list records, in order, each filter and handler initialisation
 * and each filter, handler and exception handler that runs, so tests compare it to the expected
 * sequence. Filters and a handler are added at run time to the servlet application's
 * RequestService, while two tests call AbstractRequestFilter directly and build a configuration
 * from proxy servlet objects.
 */
package org.torrirex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.configuration.ConfigurationFactory;
import org.torrirex.configuration.HttpServletConfiguration;

/**
 * The servlet in embedded Jetty with the example application, through real HTTP requests.
 */
class ServerServletTest {
	/**
	 * A copy-on-write list because Jetty's request threads add to it while the test thread reads
	 * and clears it.
	 */
	private static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static org.eclipse.jetty.server.Server jetty;
	/**
	 * Created here so tests can reach the application it starts through getApplication().
	 */
	private static ServerServlet servlet = new ServerServlet();
	private static String base;

	@BeforeAll
	static void startJetty() throws Exception {
		ExampleServer.start(); // owns the manifest's class alias
		File folder = Files.createTempDirectory("server-servlet").toFile();
		File repository = ExampleServer.buildRepository(new File(folder, "repository"));
		ServletHolder holder = new ServletHolder(servlet);
		holder.setInitParameter("aurora.application.descriptor", "work://example/application.xml");
		holder.setInitParameter("aurora.repositories.replace", repository.toURI().toString().replace("file:/", "file:///"));
		holder.setInitParameter("aurora.storage.folder", new File(folder, "storage").getPath());
		holder.setInitParameter("aurora.tmp.folder", new File(folder, "tmp").getPath());
		// A positive init order has Jetty initialise the servlet at startup rather than on the
		// first request.
		holder.setInitOrder(1);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(folder.getPath());
		context.addServlet(holder, "/*");
		jetty = new org.eclipse.jetty.server.Server(new InetSocketAddress("127.0.0.1", 0));
		jetty.setHandler(context);
		jetty.start();
		// The connector's local port is the one the system chose for port 0.
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stopJetty() throws Exception {
		jetty.stop();
	}

	/**
	 * Extra arguments are read in pairs, name then value, for example "If-Modified-Since" followed
	 * by a date.
	 */
	private static HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void theExamplePluginAnswers() throws Exception {
		HttpResponse<String> answer = get("/hello?name=Ann");
		assertEquals(200, answer.statusCode());
		assertEquals("Hello, Ann", answer.body());
		// An empty name is refused with 400, and a path no handler matches gets 404.
		assertEquals(400, get("/hello?name=").statusCode());
		assertEquals(404, get("/nothing").statusCode());
	}

	@Test
	void filtersExceptionHandlersPathParametersMimeTypesAndNotModified() throws Exception {
		RequestService service = servlet.getApplication().getService(RequestService.class);
		// "/files/.*" matches the requests below; "other" is initialised but its pattern never
		// matches, so it never filters.
		service.addRequestFilter(new Filter("global", "/files/.*"));
		service.addRequestFilter(new Filter("other", "/other/.*"));
		service.addExceptionHandler(IllegalArgumentException.class, (context, t) -> EVENTS.add("argument"));
		// The expected events below show the IllegalStateException from "fail" taken only by this
		// RuntimeException handler, registered before the IllegalStateException one.
		service.addExceptionHandler(RuntimeException.class, (context, t) -> {
			EVENTS.add("runtime");
			context.getResponse().sendError(Response.Status.INTERNAL_SERVER_ERROR);
		});
		service.addExceptionHandler(IllegalStateException.class, (context, t) -> EVENTS.add("state"));
		service.setDefaultExceptionHandler((context, t) -> EVENTS.add("default"));
		// The handler's own filter has a null pattern and still runs for the handler's requests,
		// after the global filter.
		service.addRequestHandler(new FilesHandler()).addFilter(new Filter("own", null));

		HttpResponse<String> answer = get("/files/a/lib.JAR");
		assertEquals(200, answer.statusCode());
		// The body holds path groups "a" and "lib.JAR", a third group the two-group pattern lacks,
		// printed as null, the MIME type for the upper-case ".JAR" name, the handler URI, and
		// whether the context session is the servlet session.
		assertEquals("a lib.JAR null application/x-java-archive /files true", answer.body());
		// All four are initialised, in registration order, before any runs; then the matching
		// global filter, the own filter and the handler run in turn.
		assertEquals(List.of("init global", "init other", "init own", "init handler", "global", "own", "handler"), EVENTS);

		// Last-Modified has whole seconds, the resource's time has 500 ms more
		String lastModified = answer.headers().firstValue("Last-Modified").get();
		// Sending back the header's own value must give 304 rather than a fresh 200.
		assertEquals(304, get("/files/a/lib.JAR", "If-Modified-Since", lastModified).statusCode());

		EVENTS.clear();
		// The runtime handler writes the 500 itself, after both filters and the handler have run.
		assertEquals(500, get("/files/fail/x").statusCode());
		assertEquals(List.of("global", "own", "handler", "runtime"), EVENTS);

		// a failure that no exception handler takes, without a default one, is answered with 500
		service.setDefaultExceptionHandler(null);
		// The IOException thrown for "io" is the failure here.
		assertEquals(500, get("/files/io/x").statusCode());
		// the MIME type comes from the file name, not from a dot in a folder name
		assertEquals("application/octet-stream", get("/files/docs.v2/readme").headers().firstValue("Content-Type").orElse(null));
	}

	@Test
	void aFilterWhoseInitFailedIsInitializedAgainOnTheNextRequest() {
		// An array element serves as a counter the anonymous class can change.
		int[] inits = new int[1];
		Filter filter = new Filter("retried", null) {
			@Override
			protected void doInit(ServerContext serverContext) {
				// Only the first init throws; the second completes.
				if (++inits[0] == 1) {
					throw new IllegalStateException("init");
				}
			}
		};
		// The failed init surfaces as the exception and leaves the filter uninitialised, so the
		// next check calls doInit again, making the count 2.
		assertThrows(IllegalStateException.class, () -> AbstractRequestFilter.checkFilterInitialization(filter, null));
		AbstractRequestFilter.checkFilterInitialization(filter, null);
		assertEquals(2, inits[0]);
	}

	@Test
	void aContainerWithoutFileSystemPathStillGivesAConfiguration() {
		// Every ServletContext method answers null, so the container gives no file system path.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> null);
		// getServletContext returns the context above; other calls get an empty enumeration, so
		// there are no init parameters.
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletConfig.class },
				(proxy, method, args) -> method.getName().equals("getServletContext") ? context : Collections.emptyEnumeration());
		HttpServletConfiguration configuration = (HttpServletConfiguration) ConfigurationFactory.newHttpServletConfiguration(config);
		// Without a real path from the container the servlet home is null, and building the
		// configuration still succeeds.
		assertNull(configuration.getServletHome());
	}

	/**
	 * Records its init and each pass by id, and always continues the chain.
	 */
	static class Filter extends AbstractRequestFilter {
		Filter(String id, String pattern) {
			super(id, pattern);
		}

		@Override
		protected void doInit(ServerContext serverContext) {
			EVENTS.add("init " + getId());
		}

		@Override
		public void filter(RequestContext context, RequestFilterChain chain) throws IOException {
			EVENTS.add(getId());
			chain.filter(context);
		}
	}

	/**
	 * The pattern captures the two path segments after "/files/" as path parameters 0 and 1.
	 */
	static class FilesHandler extends AbstractRequestHandler {
		FilesHandler() {
			super("files", "/files/([^/]*)/([^/]*)");
		}

		@Override
		protected void doInit(ServerContext serverRoot) {
			EVENTS.add("init handler");
		}

		@Override
		protected void doHandleRequest(RequestContext context) throws IOException {
			EVENTS.add("handler");
			// Path parameter 0 picks the outcome: "fail" and "io" throw before any response is
			// written.
			if ("fail".equals(getPathParam(context, 0))) {
				throw new IllegalStateException("fail");
			}
			if ("io".equals(getPathParam(context, 0))) {
				throw new IOException("io");
			}
			// A file named "readme" gets one byte sent with no explicit type, so the Content-Type
			// comes from a name without extension, not from the "docs.v2" folder.
			if ("readme".equals(getPathParam(context, 1))) {
				sendData(context, new ByteArrayInputStream(new byte[1]));
				return;
			}
			// A fixed time 500 ms past a whole second; when checkIfNotModified answers the
			// request, nothing more is written.
			long lastModified = 1_700_000_000_500L;
			if (checkIfNotModified(context, lastModified)) {
				return;
			}
			setModifiedDate(context, lastModified);
			String file = getPathParam(context, 1);
			// Compares the RequestContext session id with the servlet request's own session,
			// reached through getSource().
			boolean requestSession = context.getSession().getId()
					.equals(((HttpServletRequest) context.getRequest().getSource()).getSession().getId());
			context.getResponse().getWriter().write(getPathParam(context, 0) + " " + file + " " + getPathParam(context, 2)
					+ " " + getMimeTypeByPath(file) + " " + getURI("files") + " " + requestSession);
		}
	}
}
