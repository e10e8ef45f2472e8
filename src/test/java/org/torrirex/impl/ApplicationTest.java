/*
 * Runs the application lifecycle, service registry and plug-in manifest handling through a started
 * example application bound to ApplicationContext for each test. Listeners answer CAN_STOP and
 * RESTART events by setting a payload. Services are found by id or by class once registered. A
 * manifest loaded through the rule set service registers a resource locator type and a statistic.
 */
package org.torrirex.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.ExampleServer;
import org.torrirex.exception.ServiceNotFoundException;
import org.torrirex.monitor.MonitorService;
import org.torrirex.monitor.StatisticDataCollector;
import org.torrirex.monitor.StatisticType;
import org.torrirex.plugin.PluginDescriptor;
import org.torrirex.resource.MemoryResourceLocator;
import org.torrirex.resource.ResourceService;
import org.torrirex.service.AbstractService;
import org.torrirex.service.RuleSetService;
import org.torrirex.service.Service;
import org.torrirex.service.ServicesLoader;
import org.torrirex.worker.WorkerService;

/**
 * Lifecycle, services and plug-in manifests through the started example application.
 */
class ApplicationTest {
	/**
	 * Set anew by bind() before each test; the same instance is placed in ApplicationContext.
	 */
	private Application application;

	@BeforeEach
	void bind() throws Exception {
		application = ExampleServer.start();
		ApplicationContext.setApplication(application);
	}

	@AfterEach
	void unbind() {
		ApplicationContext.reset();
	}

	@Test
	void listenersVetoTheStopAndAnswerTheRestart() {
		ApplicationEventListener veto = event -> {
			if (event.getType() == ApplicationEvent.Type.CAN_STOP) {
				// A FALSE payload on CAN_STOP vetoes the stop, so stop() returns false and the
				// application stays started.
				event.setPayload(Boolean.FALSE);
			}
		};
		application.addApplicationEventListener(veto);
		try {
			assertFalse(application.stop());
			assertTrue(application.isStarted());
			// restart() also returns false while the veto listener is registered.
			assertFalse(application.restart());
		} finally {
			application.removeApplicationEventListener(veto);
		}

		// With no listener answering RESTART, restart() still returns false. Only the TRUE payload
		// set below makes it return true.
		assertFalse(application.restart());
		ApplicationEventListener restarter = event -> {
			if (event.getType() == ApplicationEvent.Type.RESTART) {
				event.setPayload(Boolean.TRUE);
			}
		};
		application.addApplicationEventListener(restarter);
		try {
			assertTrue(application.restart());
		} finally {
			application.removeApplicationEventListener(restarter);
		}
	}

	/**
	 * Minimal service that is registered and looked up both by id echo and by its own class.
	 */
	public static class EchoService extends AbstractService {
		public String getId() {
			return "echo";
		}

		public Class<? extends Service> getServiceClass() {
			return EchoService.class;
		}
	}

	@Test
	void servicesAreRegisteredAndDrivenThroughTheirPhases() {
		assertTrue(application.getService(WorkerService.class).isStarted());

		EchoService service = new EchoService();
		application.registerService(service);
		try {
			assertSame(service, application.getService("echo"));
			assertSame(service, application.getService(EchoService.class));
		} finally {
			application.unregisterService(service);
		}
		// Once unregistered, a lookup by id throws instead of returning null.
		assertThrows(ServiceNotFoundException.class, () -> application.getService("echo"));

		EchoService created = ServicesLoader.newService(EchoService.class);
		// newService returns an instance already driven through initialization,
		// post-initialization and start.
		assertTrue(created.isInitialized() && created.isPostInitialized() && created.isStarted());
	}

	/**
	 * Collector with a constant value of 1, named by its class in the manifest's statistic
	 * element.
	 */
	public static class Constant implements StatisticDataCollector {
		public float getValue() {
			return 1;
		}
	}

	@Test
	void pluginDescriptorsAndManifestRulesFillTheRegistries() throws Exception {
		PluginDescriptor descriptor = application.getPluginManager().getPluginRegistry().getPluginDescriptor("example:hello");
		assertEquals("example.HelloPlugin", descriptor.getPluginClassName());
		assertEquals("1.0", descriptor.getPluginDependency().getVersion().getValue());
		// The plug-in's dependency is registered as a plug-in dependency in the dependency
		// registry.
		assertTrue(application.getDependencyManager().getDependencyRegistry().getDependency("example:hello").isPluginDependency());

		// Manifest in the plug-in namespace. resource-locator-type maps the scheme notes to
		// MemoryResourceLocator, and statistic declares test.delta of type delta, with a
		// one-second resolution and the Constant collector.
		String manifest = "<plugin xmlns='http://www.torrirex.org/xsd/aurora/0.9/plugin'>"
				+ "<resource-locator-type scheme='notes' class='org.torrirex.resource.MemoryResourceLocator'/>"
				+ "<statistic id='test.delta' type='delta' resolution='1s' collector='" + Constant.class.getName() + "'/>"
				+ "</plugin>";
		application.getService(RuleSetService.class)
				.loadDescriptor(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));

		assertInstanceOf(MemoryResourceLocator.class, application.getService(ResourceService.class).getResourceLocator("notes"));
		// The manifest names no group, and the statistic is looked up in the default group.
		assertEquals(StatisticType.DELTA,
				application.getService(MonitorService.class).getStatisticsGroup("default").getStatistic("test.delta").getType());
	}
}
