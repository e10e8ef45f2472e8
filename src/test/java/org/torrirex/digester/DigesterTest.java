/*
 * Exercises the XML digester: error handler routing, required-element failures, trimmed bean
 * property bodies, class name replacement in models, and a rule set that builds parameterized
 * models from a descriptor. Rules are added by path pattern before parse, and the object on top of
 * the digester's stack receives the values. The last test registers its rule set with the rule set
 * service under a namespace and feeds it a descriptor in that namespace.
 */
package org.torrirex.digester;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.torrirex.ExampleServer;
import org.torrirex.digester.model.AbstractParametrizableModel;
import org.torrirex.digester.model.ClassAwareModel;
import org.torrirex.digester.rule.ModelRule;
import org.torrirex.service.RuleSetService;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DigesterTest {

	/**
	 * Empty model: all of its parameter handling comes from AbstractParametrizableModel, which the
	 * parameter rule fills.
	 */
	public static class Item extends AbstractParametrizableModel {
	}

	/**
	 * Bean target for the property setter rules; its fields are package-private so the assertions
	 * can read them directly.
	 */
	public static class Box {
		boolean open;
		String title;

		public void setOpen(boolean open) {
			this.open = open;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	@Test
	void malformedDescriptorFailsThroughTheErrorHandlerThatWasSet() {
		Digester digester = DigesterFactory.newDigester();
		// All three callbacks rethrow as IllegalStateException, so the test passes only if parse
		// routes the parse error through this handler.
		digester.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException exception) {
				throw new IllegalStateException(exception);
			}

			public void error(SAXParseException exception) {
				throw new IllegalStateException(exception);
			}

			public void fatalError(SAXParseException exception) {
				throw new IllegalStateException(exception);
			}
		});

		// <b> is never closed, so the parser reports a well-formedness error at </a>.
		assertThrows(IllegalStateException.class, () -> digester.parse(new StringReader("<a><b></a>")));
	}

	@Test
	void missingRequiredColorFails() {
		Digester digester = DigesterFactory.newDigester();
		digester.addRule("a", new Rule() {
			@Override
			protected void begin() {
				// <a/> has no color, so this lookup fails inside begin().
				getRequiredColor("color");
			}
		});

		// parse is expected to wrap the rule's failure in a SAXException whose cause is
		// DigesterMissingRequiredElementException.
		SAXException exception = assertThrows(SAXException.class, () -> digester.parse(new StringReader("<a/>")));
		assertInstanceOf(DigesterMissingRequiredElementException.class, exception.getCause());
	}

	@Test
	void beanPropertyFromAPrettyPrintedBodyIsTrimmed() throws Exception {
		Box box = new Box();
		Digester digester = DigesterFactory.newDigester();
		// Pushing the box first makes it the object the property setter rules write to.
		digester.push(box);
		digester.addBeanPropertySetterRule("box/open", "open", false);
		digester.addBeanPropertySetterRule("box/title", "title", false);

		// Both bodies carry a newline and an indent around their text. The assertions expect "yes"
		// to set open to true and "Big box" to keep its inner space while the surrounding
		// whitespace is dropped.
		digester.parse(new StringReader("<box><open>\n  yes\n</open><title>\n  Big box\n</title></box>"));

		assertTrue(box.open);
		assertEquals("Big box", box.title);
	}

	@Test
	void aNewClassNameReplacesTheResolvedClass() {
		ClassAwareModel model = new ClassAwareModel() {
			@Override
			public Class<?> getSupportedClass() {
				return List.class;
			}
		};
		// The second call must replace the class resolved from the first; a class cached from
		// ArrayList would fail the assertion.
		model.setClassName(ArrayList.class.getName());
		model.setClassName(LinkedList.class.getName());
		assertEquals(LinkedList.class, model.findClass());
	}

	@Test
	void pluginRuleSetBuildsModelsWithParametersFromADescriptor() throws Exception {
		List<Item> items = new ArrayList<>();
		RuleSet ruleSet = new RuleSet() {
			@Override
			protected void addRules(Digester digester) {
				digester.addRule("*/item", new ModelRule(Item.class) {
					@Override
					protected void end() throws Exception {
						// The model is taken from the stack top before delegating to super.end().
						items.add((Item) peek());
						super.end();
					}
				});
				digester.addParameterRule("*/item/parameter");
			}
		};
		// the rule set has no namespace of its own: it gets the one it is registered for
		RuleSetService service = ExampleServer.start().getService(RuleSetService.class);
		// The namespace given here is what ties the xmlns of the descriptor below to this rule
		// set.
		service.registerRuleSet(ruleSet, "urn:example:items", "items.xsd");

		// port comes from a value attribute. The two hosts parameters use add='true' with body
		// text, and the assertions expect both values kept in order, a then b, instead of the
		// second replacing the first.
		service.loadDescriptor(new ByteArrayInputStream(("<items xmlns='urn:example:items'><item>"
				+ "<parameter name='port' value='8080'/>"
				+ "<parameter name='hosts' add='true'>a</parameter><parameter name='hosts' add='true'>b</parameter>"
				+ "</item></items>").getBytes(StandardCharsets.UTF_8)));

		assertEquals(8080, items.get(0).getParameters().getInteger("port", 0));
		assertArrayEquals(new String[] { "a", "b" }, items.get(0).getParameters().getStrings("hosts"));
	}
}
