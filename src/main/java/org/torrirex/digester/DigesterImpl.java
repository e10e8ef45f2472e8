/*
 * Stores parse settings and rule registrations, and keeps a default object stack plus named stacks
 * that rules push to and pop from while a document is processed. Rules go into a Rules collection,
 * which gets this digester when it is an AbstractRules; a rule or rule set that also implements
 * DigesterListener is remembered in listeners. Each parse call builds a fresh SAX reader whose
 * content handler is a new DigesterContentHandler, which also serves as the fallback entity
 * resolver and error handler. The stacks belong to the instance and are shared by every rule bound
 * to it.
 */
package org.torrirex.digester;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.torrirex.digester.rule.ParameterRule;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.collections.ArrayStack;
import org.torrirex.utilities.xml.XMLUtilities;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class DigesterImpl implements Digester {
	/*\
	 |*|	Logger
	\*/
	/* */	private static Logger LOGGER = LoggerFactory.getLogger(DigesterImpl.class);
	/* */
	/*\
	 |*|	Properties
	\*/
	/* */	protected Rules		rules;
	/* */	private boolean		validating;
	/* */	private boolean		namespaceAware			= true;
	/* */	private String		namespaceURI;
	/* */	private EntityResolver	entityResolver;
	/* */	private ErrorHandler	errorHandler;

	/* */	private DigesterContentHandler  handler;

	/* */	protected Map<String, ArrayStack<Object>> stacks = CollectionUtilities.newMap();
	/* */	protected ArrayStack<Object> stack = new ArrayStack<Object>();
	/* */	protected final List<DigesterListener> listeners = CollectionUtilities.newList();
	/* */
	/*\
	 |*|	Constructor
	\*/
	/* */	protected DigesterImpl() {
	/* */	  this(new DefaultRules());
	/* */	}


	/**
	 * Every construction path ends in setRules, so an AbstractRules passed here already points
	 * back at this digester.
	 */
	protected DigesterImpl(Rules rules) {
	/* */	  setRules(rules);
	/* */	}


	@Override public Rules getRules() {
	/* */	  return rules;
	/* */	}


	/**
	 * Only an AbstractRules gets the back-reference; any other Rules implementation is stored as
	 * is and is not told about this digester.
	 */
	@Override public void setRules(Rules rules) {
	/* */	  this.rules = rules;
	/* */	  if (rules instanceof AbstractRules) {
	/* */		((AbstractRules) rules).setDigester(this);
	/* */	  }
	/* */	}


	@Override public String getNamespaceURI() {
	/* */	  return namespaceURI;
	/* */	}


	@Override public void setNamespaceURI(String namespaceURI) {
	/* */	  this.namespaceURI = namespaceURI;
	/* */	}

	@Override public boolean isValidating() {
	/* */	  return validating;
	/* */	}


	@Override public void setValidating(boolean validating) {
	/* */	  this.validating = validating;
	/* */	}


	@Override public boolean isNamespaceAware() {
	/* */	  return namespaceAware;
	/* */	}


	@Override public void setNamespaceAware(boolean namespaceAware) {
	/* */	  this.namespaceAware = namespaceAware;
	/* */	}


	@Override public void setEntityResolver(EntityResolver entityResolver) {
	/* */	  this.entityResolver = entityResolver;
	/* */	}


	@Override public EntityResolver getEntityResolver() {
	/* */	  return entityResolver;
	/* */	}


	@Override public ErrorHandler getErrorHandler() {
	/* */	  return errorHandler;
	/* */	}


	@Override public void setErrorHandler(ErrorHandler errorHandler) {
	/* */	  this.errorHandler = errorHandler;
	/* */	}

	/**
	 * The rule is stored in the current Rules; a rule that also implements DigesterListener is
	 * added to listeners too, once per call.
	 */
	@Override public void addRule(String pattern, Rule rule) {
	/* */	  rules.addRule(pattern, rule);
	/* */	  if (rule instanceof DigesterListener) {
	/* */		listeners.add((DigesterListener) rule);
	/* */	  }
	/* */	}


	/**
	 * The rule set's namespace URI is current only while its addRules runs, so rules it adds can
	 * read it through getNamespaceURI; the finally block restores the previous URI even when
	 * addRules throws, and in that case the rule set is not added to listeners.
	 */
	@Override public void addRuleSet(RuleSet ruleSet) {
	/* */	  String oldNamespaceURI = namespaceURI;
	/* */	  namespaceURI = ruleSet.getNamespaceURI();
	/* */	  try {
	/* */		ruleSet.addRules(this);
	/* */	  } finally {
	/* */		namespaceURI = oldNamespaceURI;
	/* */	  }
	/* */	  if (ruleSet instanceof DigesterListener) {
	/* */		listeners.add((DigesterListener) ruleSet);
	/* */	  }
	/* */	}

	/**
	 * Shorthand for addRule with a BeanPropertySetterRule built from these arguments.
	 */
	@Override public void addBeanPropertySetterRule(String pattern, String propertyName, boolean required) {
	/* */	  addRule(pattern, new BeanPropertySetterRule(propertyName, required));
	/* */	}


	@Override public void addBeanPropertySetterRule(String pattern, String propertyName, String attributeName, boolean required) {
	/* */	  addRule(pattern, new BeanPropertySetterRule(propertyName, attributeName, required));
	/* */	}


	/**
	 * Add a parameter rule.
	 * 
	 * @param pattern
	 */
	@Override public void addParameterRule(String pattern) {
	/* */	  addRule(pattern, new ParameterRule());
	/* */	}

	/**
	 * Counts only the default stack; named stacks are reported by getStackCount.
	 */
	@Override public int getCount() {
	/* */	  return stack.size();
	/* */	}

	@Override public Object peek() {
	/* */	  return stack.peek();
	/* */	}

	/**
	 * A null name is rejected by the argument check; a name that was never pushed throws
	 * EmptyStackException instead of returning null.
	 */
	@Override public Object peek(String name) {
	/* */	  ArgumentUtilities.validateIfNotNull(name, "name");

	/* */	  ArrayStack stack = stacks.get(name);
	/* */	  if (stack == null) {
	/* */		throw new EmptyStackException();
	/* */	  }

	/* */	  return stack.peek();
	/* */	}

	/**
	 * For example peek(0) gets top of the stack, and peek(1) gets the parent
	 * level. Use to get parent rules.
	 * 
	 * @param n
	 * @return the object (null if not found)
	 */
	@Override public Object peek(int n) {
	/* */	  if (stack.size() == 0) {
	/* */		throw new EmptyStackException();
	/* */	  }
	/* */	  if (n >= stack.size()) {
	/* */		return null;
	/* */	  }

	/* */	  return stack.get(stack.size() - 1 - n);
	/* */	}

	@Override public Object pop() {
	/* */	  return stack.pop();
	/* */	}

	/**
	 * Same lookup as peek(String): a name with no stack yet throws EmptyStackException.
	 */
	@Override public Object pop(String name) {
	/* */	  ArgumentUtilities.validateIfNotNull(name, "name");

	/* */	  ArrayStack stack = stacks.get(name);
	/* */	  if (stack == null) {
	/* */		throw new EmptyStackException();
	/* */	  }

	/* */	  return stack.pop();
	/* */	}

	@Override public void push(Object item) {
	/* */	  stack.push(item);
	/* */	}

	/**
	 * The named stack is created on its first push and stays in stacks afterwards, so push("a", x)
	 * then pop("a") leaves an empty stack registered under "a".
	 */
	@Override public void push(String name, Object item) {
	/* */	  ArrayStack<Object> stack = stacks.get(name);
	/* */	  if (stack == null) {
	/* */		stack = new ArrayStack<Object>();
	/* */		stacks.put(name, stack);
	/* */	  }
	/* */	  stack.push(item);
	/* */	}

	/**
	 * Returns true for a name that was never pushed, so callers can test here before peek(String)
	 * or pop(String), which throw in that case.
	 */
	@Override public boolean isEmpty(String name) {
	/* */	  ArgumentUtilities.validateIfNotNull(name, "name");

	/* */	  ArrayStack<Object> stack = stacks.get(name);
	/* */	  return stack == null || stack.isEmpty();
	/* */	}

	@Override public boolean isEmpty() {
	/* */	  return stack.isEmpty();
	/* */	}

	/**
	 * Counts named stacks created so far, including ones emptied by pops, since entries are not
	 * removed from stacks.
	 */
	@Override public int getStackCount() {
	/* */	  return stacks.size();
	/* */	}


	/**
	 * Reads the match from the handler built by the latest getXMLReader call; before the first
	 * parse that handler is null.
	 */
	protected String getMatch() {
	/* */	  return handler.match;
	/* */	}

	/**
	 * A new reader and handler on every call, so changes to validating and namespaceAware take
	 * effect on the next parse. The handler resolves entities only when no resolver is set, and it
	 * receives the reader's errors only when no error handler is set.
	 */
	private XMLReader getXMLReader() throws SAXException, ParserConfigurationException {
	/* */	  XMLReader reader = XMLUtilities.getSAXParser(validating, namespaceAware).getXMLReader();
	/* */	  handler = new DigesterContentHandler(this);
	/* */	  reader.setContentHandler(handler);

	/* */	  if (entityResolver == null) {
	/* */		reader.setEntityResolver(handler);
	/* */	  } else {
	/* */		reader.setEntityResolver(entityResolver);
	/* */	  }

	/* */	  reader.setErrorHandler(errorHandler == null ? handler : errorHandler);

	/* */	  return reader;
	/* */	}

	/**
	 * The system id is the file's URL, giving the parser a base for resolving relative references
	 * such as external entities; try-with-resources closes the stream even when parsing fails.
	 */
	@Override public void parse(File file) throws IOException, SAXException, ParserConfigurationException {
	/* */	  ArgumentUtilities.validateIfNotNull(file, "file");

	/* */	  try (InputStream stream = new FileInputStream(file)) {
	/* */		InputSource input = new InputSource(stream);
	/* */		input.setSystemId(URLUtilities.fileToURL(file).toExternalForm());
	/* */		getXMLReader().parse(input);
	/* */	  }
	/* */	}

	@Override public void parse(InputSource input) throws IOException, SAXException, ParserConfigurationException {
	/* */	  ArgumentUtilities.validateIfNotNull(input, "input");

	/* */	  getXMLReader().parse(input);
	/* */	}

	/**
	 * No system id is set here, so relative references have no base; the stream is left open for
	 * the caller to close.
	 */
	@Override public void parse(InputStream input) throws IOException, SAXException, ParserConfigurationException {
	/* */	  ArgumentUtilities.validateIfNotNull(input, "input");

	/* */	  InputSource is = new InputSource(input);
	/* */	  getXMLReader().parse(is);
	/* */	}

	/**
	 * As with the stream variant, the reader stays open and no system id is set.
	 */
	@Override public void parse(Reader reader) throws IOException, SAXException, ParserConfigurationException {
	/* */	  ArgumentUtilities.validateIfNotNull(reader, "reader");

	/* */	  InputSource is = new InputSource(reader);
	/* */	  getXMLReader().parse(is);
	/* */	}


}
