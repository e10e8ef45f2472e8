package org.torrirex.digester;

import java.io.IOException;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.collections.ArrayStack;
import org.torrirex.utilities.xml.XMLUtilities;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Content handler use in Digester to parse XML and fire rules rules connected with XML elements
 */
class DigesterContentHandler implements ContentHandler, EntityResolver, ErrorHandler {

	private static Logger LOGGER = LoggerFactory.getLogger(DigesterContentHandler.class);

	/**
	 * The body text of the current element.
	 */
	protected StringBuilder bodyText = new StringBuilder();
	/**
	 * The stack of body text string buffers for surrounding elements.
	 */
	protected ArrayStack<StringBuilder> bodyTexts = new ArrayStack<StringBuilder>();
	/**
	 * Stack of the rule lists matched for each open element
	 */
	protected ArrayStack<List<Rule>> matches = new ArrayStack<List<Rule>>(10);
	/**
	 * Stack of namespaces
	 */
	protected Map<String, ArrayStack<String>> namespaces = new HashMap<String, ArrayStack<String>>();
	/**
	 * The match patterns for the current element.
	 */
	protected String match = "";
	/**
	 * The parent digester
	 */
	private DigesterImpl digester;

	public DigesterContentHandler(DigesterImpl digester) {
		this.digester = digester;
	}

	/**
	 * The document locator is not used.
	 *
	 * @param locator The new locator
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	// ---------------------------------------------- ContentHandler Methods
	/**
	 * Process notification of the beginning of the document being reached.
	 *
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void startDocument() throws SAXException {
		// A failing listener stops parsing with a SAXException, and later listeners are not
		// notified.
		for (DigesterListener listener : digester.listeners) {
			try {
				LOGGER.trace("Notify listener '%s' about begining of parsing", listener.toString());
				listener.beginParsing();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	/**
	 * Process notification of the end of the document being reached.
	 *
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void endDocument() throws SAXException {
		if (LOGGER.isDebugEnabled()) {
			if (digester.getCount() > 1) {
				LOGGER.warn("endDocument():%d elements left", digester.getCount());
			} else {
				LOGGER.trace("endDocument()");
			}
		}

		for (DigesterListener listener : digester.listeners) {
			try {
				LOGGER.trace("Notify listener '%s' about end of parsing", listener.toString());
				listener.endParsing();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	/**
	 * Process notification of the start of a new namespace mapping.
	 *
	 * @param prefix Namespace prefix that is starting
	 * @param namespaceURI Corresponding namespace URI
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void startPrefixMapping(String prefix, String namespaceURI) throws SAXException {
		LOGGER.trace("startPrefixMapping('%s', '%s')", prefix, namespaceURI);
		// Each prefix has its own stack because a nested element may rebind the same prefix;
		// endPrefixMapping then pops back to the outer binding.
		ArrayStack<String> stack = namespaces.get(prefix);
		if (stack == null) {
			stack = new ArrayStack<String>();
			namespaces.put(prefix, stack);
		}
		stack.push(namespaceURI);
	}

	/**
	 * Process notification that a previously defined namespace mapping is ending.
	 *
	 * @param prefix Namespace prefix that is ending
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.trace("endPrefixMapping(" + prefix + ")");
		}
		ArrayStack stack = namespaces.get(prefix);
		// A prefix that was never started is ignored.
		if (stack == null) {
			return;
		}
		try {
			stack.pop();
		} catch (EmptyStackException e) {
			throw new SAXException("endPrefixMapping popped too many times");
		}
	}

	/**
	 * Process notification of the beginning of an XML element being reached.
	 *
	 * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param list The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes list) throws SAXException {
		final boolean debug = LOGGER.isDebugEnabled();

		if (debug) {
			LOGGER.trace("startElement(namespaceURI='%s', localName='%s', qName='%s')", namespaceURI, localName, qName);
		}

		// Save the body text accumulated for our surrounding element
		bodyTexts.push(bodyText);
		if (debug) {
			LOGGER.trace("Pushing body text '%s'", XMLUtilities.encode(bodyText.toString()));
		}
		bodyText = new StringBuilder();

		// the actual element name is either in localName or qName, depending
		// on whether the parser is namespace aware
		String name = localName;
		// Without namespace processing, localName is empty, so qName is used.
		if ((name == null) || (name.length() < 1)) {
			name = qName;
		}

		// Compute the current matching rule
		StringBuilder sb = new StringBuilder(match);
		// The match is the slash-joined path of the open elements, e.g. "a/b/c" for c inside b
		// inside a.
		if (match.length() > 0) {
			sb.append('/');
		}
		sb.append(name);
		match = sb.toString();
		if (debug) {
			LOGGER.trace("  New match='" + match + "'");
		}

		// Fire "begin" events for all relevant rules
		List<Rule> rules = digester.getRules().match(namespaceURI, match);
		// Pushed even when empty, so endElement can always pop exactly one list per element.
		matches.push(rules);

		if (rules.size() > 0) {
			for (Rule rule : rules) {
				try {
					if (debug) {
						LOGGER.trace("  Fire begin() for " + rule);
					}

					// init runs before each begin so every rule sees this element's name and
					// attributes.
					rule.init(name, list);
					rule.begin();
				} catch (Exception e) {
					throw new SAXException("Failed during Rule.begin() for " + rule.getClass().getName(), e);
				}
			}
		} else {
			if (debug) {
				LOGGER.trace("  No rules found matching '%s'.", match);
			}
		}
	}

	/**
	 * Process notification of the end of an XML element being reached.
	 *
	 * @param namespaceURI - The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName - The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param qName - The qualified XML 1.0 name (with prefix), or the empty string if qualified names are not available.
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		final boolean debug = LOGGER.isDebugEnabled();

		if (debug) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.trace("endElement(namespaceURI='%s', localName='%s', qName='%s')", namespaceURI, localName, qName);
			}
			LOGGER.trace("  match='" + match + "'");
			LOGGER.trace("  bodyText='" + XMLUtilities.encode(this.bodyText.toString()) + "'");
		}

		// the actual element name is either in localName or qName, depending
		// on whether the parser is namespace aware
		String name = localName;
		if ((name == null) || (name.length() < 1)) {
			name = qName;
		}

		// Fire "body" events for all relevant rules
		// Pop the list of rules off the stack we be using
		List<Rule> rules = matches.pop();
		// match returns a fresh list, so reversing it in place is local. body and end run with the
		// last registered rule first.
		Collections.reverse(rules);
		if (rules.size() > 0) {
			// Every rule gets the same text, which holds only this element's own text and not that
			// of its children.
			String bodyText = this.bodyText.toString();
			for (Rule rule : rules) {
				try {
					if (debug) {
						LOGGER.trace("  Fire body() for " + rule);
					}
					// Attributes are not available at the end of an element, so rules get null
					// here.
					rule.init(name, null);
					rule.setText(bodyText);
					rule.body();
				} catch (Exception e) {
					throw new SAXException("Failed during Rule.body() for " + rule.getClass().getName(), e);
				}
			}
		} else {
			if (debug) {
				LOGGER.trace("  No rules found matching '" + match + "'.");
			}
		}

		// Recover the body text from the surrounding element
		bodyText = bodyTexts.pop();
		if (debug) {
			LOGGER.trace("  Popping body text '%s'", XMLUtilities.encode(bodyText.toString()));
		}

		// Fire "end" events for all relevant rules in reverse order
		for (Rule rule : rules) {
			try {
				if (debug) {
					LOGGER.trace("  Fire end() for " + rule);
				}
				rule.end();
			} catch (Exception e) {
				throw new SAXException("Failed during Rule.end() for " + rule.getClass().getName(), e);
			}
		}

		// Recover the previous match expression
		int slash = match.lastIndexOf('/');
		if (slash >= 0) {
			match = match.substring(0, slash);
		} else {
			match = "";
		}
	}

	/**
	 * Process notification of character data received from the body of an XML element.
	 *
	 * @param buffer The characters from the XML document
	 * @param start Starting offset into the buffer
	 * @param length Number of characters from the buffer
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void characters(char buffer[], int start, int length) throws SAXException {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.trace("characters('%s')", XMLUtilities.encode(new String(buffer, start, length)));
		}
		// SAX may deliver one text run in several chunks, so each chunk is appended.
		bodyText.append(buffer, start, length);
	}

	/**
	 * Process notification of ignorable whitespace received from the body of an XML element.
	 *
	 * @param buffer The characters from the XML document
	 * @param start Starting offset into the buffer
	 * @param length Number of characters from the buffer
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void ignorableWhitespace(char buffer[], int start, int length) throws SAXException {
	}

	/**
	 * Process notification of a processing instruction that was encountered.
	 *
	 * @param target The processing instruction target
	 * @param data The processing instruction data (if any)
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/**
	 * Process notification of a skipped entity.
	 *
	 * @param name Name of the skipped entity
	 * @exception SAXException if a parsing error is to be reported
	 */
	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	// ---------------------------------------------------- EntityResolver Methods
	/**
	 * Resolve the requested external entity; returns <code>null</code> so the parser uses its default resolution.
	 *
	 * @param publicId The public identifier of the entity being referenced
	 * @param systemId The system identifier of the entity being referenced
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		// Returning null lets the parser resolve the entity itself.
		return null;
	}

	// ------------------------------------------------------- ErrorHandler Methods
	/**
	 * Log a parsing warning.
	 *
	 * @param exception A SAX parse exception
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// Warnings are only logged, and parsing goes on.
		XMLUtilities.logXMLException(LOGGER, exception, null);
	}

	/**
	 * Rethrow a recoverable parsing error.
	 *
	 * @param exception A SAX parse exception
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing makes recoverable errors, such as validity errors, stop the parse.
		throw exception;
	}

	/**
	 * Rethrow a fatal parsing error.
	 *
	 * @param exception A SAX parse exception
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
