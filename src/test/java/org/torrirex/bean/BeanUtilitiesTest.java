/*
 * Checks that bean property setter rules turn descriptor text into typed values on a bean the
 * digester already holds. The port attribute string becomes an int, and the mode element's body
 * becomes an enum constant.
 */
package org.torrirex.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterFactory;
import org.torrirex.digester.RuleSet;

public class BeanUtilitiesTest {

	public enum Mode {
		FAST, SLOW
	}

	public static class Endpoint {
		private int port;
		private Mode mode;

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public Mode getMode() {
			return mode;
		}

		public void setMode(Mode mode) {
			this.mode = mode;
		}
	}

	@Test
	void descriptorTextSetsTypedBeanProperties() throws Exception {
		Endpoint endpoint = new Endpoint();
		Digester digester = DigesterFactory.newDigester();
		// The bean is pushed before parsing so the rules have an object on the stack whose
		// properties they set.
		digester.push(endpoint);
		digester.addRuleSet(new RuleSet() {
			@Override
			protected void addRules(Digester digester) {
				digester.addBeanPropertySetterRule("endpoint", "port", "port", true);
				digester.addBeanPropertySetterRule("endpoint/mode", "mode", true);
			}
		});

		digester.parse(new StringReader("<endpoint port='8080'><mode>slow</mode></endpoint>"));

		assertEquals(8080, endpoint.getPort());
		// The element text is lowercase, so this passes only if the enum conversion matches SLOW
		// regardless of case.
		assertEquals(Mode.SLOW, endpoint.getMode());
	}
}
