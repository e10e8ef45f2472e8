package org.torrirex.digester;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Facade implementing a simple processing model for the processing of XML based configuration files. The input
 * file is parsed in a SAX parser, and the corresponding SAX events are used to trigger matching against a sequence of rules, specified by calls to the
 * <code>addRule()</code> method. When this class encounters the beginning of a nested XML element for which a rule exists, the rule will be executed. When the
 * end of the corresponding element is encountered, the method specified by the rule will be executed.
 *
 * Matching of nested patterns is supported as follows. If you specify an XML tag pattern like a/b/c then the digester will need to see a sequence of tags:
 * "a", then "b", then "c" for any methods to be triggered. Patterns may also contain wildcard characters.
 *
 * The digester also supports rule matching in a user specifyable namespace. To use this feature, call the
 * <code>setNamespaceURI()</code>method. When set, the digester will only match patterns against that
 * namespace URI.
 */
public interface Digester {

	/**
	 * Returns the rule set that is used to store all new rules
	 *
	 * @return the rule set that is used to store all new rules
	 */
	Rules getRules();

	/**
	 * Changes rules implementation
	 *
	 * @param rules new implementation of rules
	 */
	void setRules(Rules rules);

	/**
	 * Set the validation parsing feature flag for this parser.
	 *
	 * @param isDTD <code>true</code> indicating that we should configure the parser to use a DTD, and vice-versa
	 */
	void setValidating(boolean isDTD);

	boolean isValidating();

	void setNamespaceAware(boolean isNamespaceAware);

	boolean isNamespaceAware();

	/**
	 * The namespace given to rules added without one. When null, those rules go into the
	 * no-namespace group and match only elements that have no namespace URI.
	 */
	String getNamespaceURI();

	void setNamespaceURI(String namespaceURI);

	void setEntityResolver(EntityResolver entityResolver);

	EntityResolver getEntityResolver();

	ErrorHandler getErrorHandler();

	void setErrorHandler(ErrorHandler errorHandler);

	/**
	 * Register a new Rule matching the specified pattern. This method sets the <code>Digester</code> property on the rule.
	 *
	 * @param pattern Nesting pattern to trigger this rule
	 * @param rule Rule to be registered
	 */
	void addRule(String pattern, Rule rule);

	/**
	 * Adds a BeanPropertySetterRule that sets the property from the element's body text when the
	 * element ends.
	 */
	void addBeanPropertySetterRule(String pattern, String propertyName, boolean required);

	/**
	 * When attributeName is not empty, the value comes from that attribute when the element
	 * starts; otherwise it comes from the body text. With required set, the required getters are
	 * used to read the value.
	 */
	void addBeanPropertySetterRule(String pattern, String propertyName, String attributeName, boolean required);

	void addParameterRule(String pattern);

	/**
	 * Add the set of Rule instances defined in a RuleSet to this Digester.
	 *
	 * @param ruleSet RuleSet instance to be added
	 */
	void addRuleSet(RuleSet ruleSet);

	/**
	 * Checked when the document ends: a count above one is logged as elements left over.
	 */
	int getCount();

	/**
	 * BeanPropertySetterRule sets properties on the object returned here, so a rule that creates
	 * an object must push it before property rules run.
	 */
	Object peek();

	Object peek(String stackName);

	Object peek(int n);

	Object pop();

	Object pop(String stackName);

	void push(Object object);

	/**
	 * Named stacks are kept apart from the main stack used by push(Object) and peek().
	 */
	void push(String stackName, Object object);

	boolean isEmpty(String stackName);

	boolean isEmpty();

	int getStackCount();

	/**
	 * Process the input file specified by the <code>file</code> parameter, parse it with the configured SAX parser.
	 *
	 * @param file The file to be parsed
	 *
	 * @exception IOException If an input/output error is encountered
	 * @exception org.xml.sax.SAXException If a parsing exception occurs
	 * @exception ParserConfigurationException if SAX parser is configured wrong
	 */
	void parse(File file) throws IOException, SAXException, ParserConfigurationException;

	/**
	 * Process the input source specified by the <code>input</code> parameter.
	 *
	 * @param input The input source to be parsed
	 *
	 * @exception IOException If an input/output error is encountered
	 * @exception org.xml.sax.SAXException If a parsing exception occurs
	 * @exception ParserConfigurationException if SAX parser is configured wrong
	 */
	void parse(InputSource input) throws IOException, SAXException, ParserConfigurationException;

	/**
	 * Parse the specified <code>InputStream</code> with this <code>Digester</code>.
	 *
	 * @param input The <code>InputStream</code> to be parsed
	 *
	 * @exception IOException If an input/output error is encountered
	 * @exception org.xml.sax.SAXException If a parsing exception occurs
	 * @exception ParserConfigurationException if SAX parser is configured wrong
	 */
	void parse(InputStream input) throws IOException, SAXException, ParserConfigurationException;

	/**
	 * Process the content of the reader specified by the <code>input</code> parameter, parse it with the configured SAX parser.
	 *
	 * @param input The reader to be parsed
	 *
	 * @exception IOException If an input/output error is encountered
	 * @exception org.xml.sax.SAXException If a parsing exception occurs
	 * @exception ParserConfigurationException if SAX parser is configured wrong
	 */
	void parse(Reader input) throws IOException, SAXException, ParserConfigurationException;
}
