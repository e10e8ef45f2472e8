/*
 * Checks the proxy service of a freshly started example application: an interceptor wraps the
 * result of calling the real Greeter.greet, and a lazy loader is not called when the proxy is made
 * but only on the first call.
 */
package org.torrirex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;

class ProxyServiceTest {
	private ProxyService proxies;

	public static class Greeter {
		public String greet(String name) {
			return "Hello, " + name;
		}
	}

	@BeforeEach
	void start() throws Exception {
		proxies = ExampleServer.start().getService(ProxyService.class);
	}

	// class proxies

	@Test
	void classProxiesInterceptAndLoadLazily() {
		MethodInterceptor interceptor = (o, method, args, proxy) -> "[" + proxy.invokeSuper(o, args) + "]";
		assertEquals("[Hello, x]", ((Greeter) proxies.newProxy(Greeter.class, interceptor)).greet("x"));

		AtomicInteger loads = new AtomicInteger();
		Greeter lazy = (Greeter) proxies.newProxy(Greeter.class, (LazyLoader) () -> {
			loads.incrementAndGet();
			return new Greeter();
		});
		assertEquals(0, loads.get());
		assertEquals("Hello, y", lazy.greet("y"));
		assertEquals("Hello, z", lazy.greet("z"));
		// The count stays at 1 after two greet calls, so the object the loader returned is kept
		// and serves every later call.
		assertEquals(1, loads.get());
	}
}
