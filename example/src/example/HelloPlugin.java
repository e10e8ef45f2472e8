package example;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;

import java.util.concurrent.atomic.AtomicInteger;

import org.torrirex.Environment;
import org.torrirex.monitor.StatisticGroupDataCollector;
import org.torrirex.plugin.AbstractUIPlugin;
import org.torrirex.plugin.PluginClassLoader;
import org.torrirex.plugin.PluginDescriptor;
import org.torrirex.plugin.PluginManager;
import org.torrirex.server.AbstractRequestHandler;
import org.torrirex.server.RequestContext;
import org.torrirex.server.RequestService;
import org.torrirex.server.Response;
import org.torrirex.utilities.StringUtilities;

/**
 * The example plug-in: in the server environment it answers /hello?name=..., in the client
 * environment it puts a label into the main frame.
 */
public class HelloPlugin extends AbstractUIPlugin {
	/** The label shown in the client's main frame. */
	public static final String LABEL = "Hello from the example plug-in";

	/** Requests answered, sampled by the statistics group of plugin.xml. */
	static final AtomicInteger ANSWERED = new AtomicInteger();

	private HelloHandler handler;

	public HelloPlugin(PluginManager pluginManager, PluginClassLoader pluginClassLoader, PluginDescriptor pluginDescriptor) {
		super(pluginManager, pluginClassLoader, pluginDescriptor);
	}

	@Override
	protected void doStart() {
		if (getApplication().getEnvironment().contains(Environment.Type.SERVER)) {
			handler = new HelloHandler();
			getApplication().getService(RequestService.class).addRequestHandler(handler);
		}
	}

	@Override
	protected void doStop() {
		if (handler != null) {
			getApplication().getService(RequestService.class).removeRequestHandler(handler);
			handler = null;
		}
	}

	@Override
	protected void initUI() {
		((JFrame) getApplication().getContainer()).getContentPane().add(new JLabel(LABEL));
	}

	/**
	 * Answers "Hello, name"; an empty name is a bad request.
	 */
	static class HelloHandler extends AbstractRequestHandler {
		HelloHandler() {
			super("hello", "[/]?hello");
		}

		@Override
		protected void doHandleRequest(RequestContext context) throws IOException {
			String name = context.getRequest().getString("name", null);
			if (StringUtilities.isEmpty(name)) {
				sendError(context, Response.Status.BAD_REQUEST, "name is required");
				return;
			}
			context.setContentType("text/plain");
			context.getResponse().getWriter().write("Hello, " + name);
			ANSWERED.incrementAndGet();
		}
	}

	/**
	 * Collects the "answered" statistic of the "hello" group.
	 */
	public static class AnsweredCollector implements StatisticGroupDataCollector {
		public void start() {
		}

		public float getValue(String statisticId) {
			return ANSWERED.get();
		}

		public void stop() {
		}
	}
}
