/*
 * Builds JAXP SAX and DOM parser factories with external entities, external DTD loading and
 * XInclude switched off, and parses XML from URIs, streams or readers into DOM documents. Parsing
 * runs from factory to builder (with the shared error handler) to parse, so every loadDom call
 * stops on parse errors and fatal errors but only logs warnings. On top of the DOM it offers
 * helpers that walk element children, read attributes and text, and evaluate XPath expressions.
 * Whitespace helpers normalise text, and encode escapes text for markup with numeric character
 * references. The remaining methods format parse exception messages and write an indented,
 * readable dump of a node tree.
 */
package org.torrirex.utilities.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XMLUtilities
{
	/**
	 * Chooses the escaping scheme for encode; only NUMERIC_ENTITIES has an encoding branch, and
	 * NAMED_ENTITIES goes to ExceptionUtilities.throwUnsupportedOperation.
	 */
	public static enum EncodeType
	{
		NUMERIC_ENTITIES, NAMED_ENTITIES
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(XMLUtilities.class);

	/**
	 * Spaces per nesting level in dumpNode output; an element at depth 3 is indented by 6 spaces.
	 */
	private static final int TAB_SPACE_COUNT = 2;

	/**
	 * Shared by every DocumentBuilder made in getDocumentBuilder; XMLErrorHandler keeps no state,
	 * so one instance serves all parses.
	 */
	private static final ErrorHandler errorHandler = new XMLErrorHandler();

	/**
	 * Rethrows errors and fatal errors so builder.parse stops with that SAXParseException;
	 * warnings only reach the log.
	 */
	static class XMLErrorHandler implements ErrorHandler
	{

		@Override
		public void error(SAXParseException exception) throws SAXException
		{
			throw exception;			
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException
		{
			throw exception;			
		}

		@Override
		public void warning(SAXParseException exception)
		{
			LOGGER.warn("non-fatal error while parsing XML document", exception);
		}
	}

	/**
	 * Feature URIs go through setFeature below, which logs instead of failing, so a parser lacking
	 * one still yields a factory, just without that setting.
	 */
	public static SAXParserFactory getSAXParserFactory(boolean validating, boolean namespaceAware)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setValidating(validating);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory;
	}

	public static SAXParser getSAXParser(boolean validating, boolean namespaceAware) throws SAXException,
		ParserConfigurationException
	{
		SAXParserFactory parserFactory = getSAXParserFactory(validating, namespaceAware);
		return parserFactory.newSAXParser();
	}

	public static DocumentBuilderFactory getDocumentBuilderFactory()
	{
		return getDocumentBuilderFactory(null, false);
	}

	/**
	 * Validation is on when schemas are given or validating is true. Coalescing turns CDATA
	 * sections into merged text nodes and comments are dropped, so trees built here reach getValue
	 * and the sibling walkers without either.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory(Map<String, InputStream> schemas, boolean validating)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		factory.setIgnoringComments(true);
		factory.setValidating(schemas != null || validating);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setNamespaceAware(true);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		if (schemas != null)
		{
			// Each key is passed as a factory attribute name with its stream as the value; under
			// JAXP an implementation rejects attribute names it does not recognise with
			// IllegalArgumentException.
			for (String schema : schemas.keySet())
			{
				factory.setAttribute(schema, schemas.get(schema));
			}
		}
		return factory;
	}

	/**
	 * A feature the implementation does not support is logged as a warning and otherwise ignored.
	 */
	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (ParserConfigurationException e)
		{
			LOGGER.warn("XML parser does not support feature " + feature, e);
		}
	}

	/**
	 * SAXParserFactory.setFeature can also report an unknown feature as a SAXException, so both
	 * checked types are caught and logged alike.
	 */
	private static void setFeature(SAXParserFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (ParserConfigurationException e)
		{
			LOGGER.warn("XML parser does not support feature " + feature, e);
		}
		catch (SAXException e)
		{
			LOGGER.warn("XML parser does not support feature " + feature, e);
		}
	}

	/**
	 * Builds a fresh factory and builder on each call, so no builder is shared between callers;
	 * validating is the only setting that varies.
	 */
	private static DocumentBuilder getDocumentBuilder(boolean validating) throws ParserConfigurationException
	{
		DocumentBuilderFactory builderFactory = getDocumentBuilderFactory(null, validating);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		builder.setErrorHandler(errorHandler);
		return builder;
	}

	public static Document loadDom(String url) throws IOException, SAXException, ParserConfigurationException
	{
		return loadDom(url, null);
	}

	public static Document loadDom(String url, EntityResolver entityResolver) throws ParserConfigurationException,
		IOException, SAXException
	{
		// Validation is tied to the resolver: a parse with an entityResolver is a validating
		// parse, and one without is not.
		DocumentBuilder builder = getDocumentBuilder(entityResolver != null);
		if (entityResolver != null)
		{
			builder.setEntityResolver(entityResolver);
		}
		// DocumentBuilder.parse resolves this string as a URI; it is not read as XML text.
		return builder.parse(url);
	}

	public static Document loadDom(InputStream is) throws ParserConfigurationException, IOException, SAXException
	{
		return loadDom(is, null);
	}

	public static Document loadDom(InputStream is, EntityResolver entityResolver) throws ParserConfigurationException,
		IOException, SAXException
	{
		// Same resolver and validation coupling as the URI overload.
		DocumentBuilder builder = getDocumentBuilder(entityResolver != null);
		if (entityResolver != null)
		{
			builder.setEntityResolver(entityResolver);
		}
		return builder.parse(is);
	}

	public static Document loadDom(Reader reader) throws IOException, SAXException, ParserConfigurationException
	{
		return loadDom(reader, null);
	}

	public static Document loadDom(Reader reader, EntityResolver entityResolver) throws ParserConfigurationException,
		IOException, SAXException
	{
		DocumentBuilder builder = getDocumentBuilder(entityResolver != null);
		if (entityResolver != null)
		{
			builder.setEntityResolver(entityResolver);
		}
		// Wrapping the Reader in an InputSource gives the parser characters, so an encoding
		// declared inside the document does not decide decoding.
		return builder.parse(new InputSource(reader));
	}

	/**
	 * Uses getAttributeNode rather than getAttribute so an absent attribute gives null while a
	 * present empty one gives ""; a non-element node is first passed to
	 * ArgumentUtilities.illegalArgumentException.
	 */
	public static String getAttributeValue(Node node, String name)
	{
		if (Node.ELEMENT_NODE != node.getNodeType())
		{
			ArgumentUtilities.illegalArgumentException(node, "node", "node " + node.getNodeName() + " is not an element node");
		}

		Attr attr = ((Element) node).getAttributeNode(name);
		return attr != null ? attr.getValue() : null;
	}

	/**
	 * Absent, empty and non-integer values all give defaultValue: "42" gives 42, while "4.2" or
	 * "x" give the default.
	 */
	public static int getAttributeValue(Node node, String name, int defaultValue)
	{
		String value = getAttributeValue(node, name);
		if (StringUtilities.isEmpty(value))
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Visits only direct children of node whose name equals name, in document order, keeping
	 * attribute values that are neither absent nor empty; for <list><item id="a"/><item/><item
	 * id="b"/></list> with name item and attribute id it returns [a, b].
	 */
	public static List<String> getAttributeValues(Node node, String name, String attribute)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		List<String> values = CollectionUtilities.newList();
		node = getFirstElement(node, name);
		while (node != null)
		{
			String attrValue = getAttributeValue(node, attribute);
			if (!StringUtilities.isEmpty(attrValue))
			{
				values.add(attrValue);
			}
			node = getNextSibling(node, name);
		}
		return values;
	}

	/**
	 * Non-elements return their own node value. For an element only direct text and CDATA children
	 * count: text is trimmed, CDATA kept as is, each piece gets a trailing space, and
	 * removeWhiteSpaces collapses runs and trims, so <a> x <b>y</b> z </a> yields "x z" and the
	 * nested y is skipped.
	 */
	public static String getValue(Node node)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		if (!(node instanceof Element))
		{
			return node.getNodeValue();
		}

		Node child = node.getFirstChild();
		StringBuilder result = new StringBuilder();
		while (child != null)
		{
			switch (child.getNodeType())
			{
				case Node.TEXT_NODE:
					result.append(child.getNodeValue().trim()).append(' ');
					break;
				case Node.CDATA_SECTION_NODE:
					result.append(child.getNodeValue()).append(' ');
					break;
			}
			child = child.getNextSibling();
		}
		return removeWhiteSpaces(result.toString());
	}

	public static Node getFirstElement(Node node)
	{
		return getFirstElement(node, null);
	}

	/**
	 * Skips text, comment and other non-element children; a null name accepts the first element,
	 * otherwise getNodeName must equal name, which for prefixed nodes includes the prefix. Returns
	 * null when no child matches.
	 */
	public static Node getFirstElement(Node node, String name)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		node = node.getFirstChild();
		while (node != null)
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if (name == null)
				{
					return node;
				}

				if (node.getNodeName().equals(name))
				{
					return node;
				}
			}
			node = node.getNextSibling();
		}
		return null;
	}

	public static Node getPreviousSibling(Node node)
	{
		return getPreviousSibling(node, null);
	}

	/**
	 * Same matching rules as getFirstElement, walking backwards from the previous sibling; node
	 * itself is never returned.
	 */
	public static Node getPreviousSibling(Node node, String name)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		node = node.getPreviousSibling();
		while (node != null)
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if (name == null)
				{
					return node;
				}

				if (node.getNodeName().equals(name))
				{
					return node;
				}
			}
			node = node.getPreviousSibling();
		}
		return null;
	}

	public static Node getNextSibling(Node node)
	{
		return getNextSibling(node, null);
	}

	/**
	 * Forward counterpart of getPreviousSibling; getAttributeValues chains calls to it to visit
	 * all same-named children.
	 */
	public static Node getNextSibling(Node node, String name)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		node = node.getNextSibling();
		while (node != null)
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if (name == null)
				{
					return node;
				}

				if (node.getNodeName().equals(name))
				{
					return node;
				}
			}
			node = node.getNextSibling();
		}
		return null;
	}

	/**
	 * CDATA counts as text, so the dump code treats both alike when deciding where to break lines.
	 */
	public static boolean isTextNode(Node node)
	{
		ArgumentUtilities.validateIfNotNull(node, "node");
		short nodeType = node.getNodeType();
		return nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE;
	}

	/**
	 * Every char up to U+0014 counts, which already covers tab, line feed and carriage return;
	 * other control characters such as U+0001 are treated as whitespace too.
	 */
	public static boolean isWhitespace(char c)
	{
		return c <= '\u0014' || c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	/**
	 * Null and the empty string both count as all whitespace.
	 */
	public static boolean isWhitespace(String text)
	{
		if (text == null)
		{
			return true;
		}

		for (int i = 0, length = text.length(); i < length; i++)
		{
			if (!isWhitespace(text.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects a non-null string; the trim and collapse helpers check for null before calling it
	 * and use a false result to return the input unchanged.
	 */
	public static boolean hasWhitespaces(String text)
	{
		for (int i = 0, length = text.length(); i < length; i++)
		{
			if (isWhitespace(text.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Strips leading and trailing characters that isWhitespace accepts. For "  ab " the first loop
	 * stops at i=2 and the second at j=3, giving substring(2, 4) = "ab"; for "   " i reaches 3,
	 * the second loop never runs, j=2 is below i and the result is "".
	 */
	public static String trimWhiteSpaces(String text)
	{
		if (text == null)
		{
			return "";
		}

		if (!hasWhitespaces(text))
		{
			return text;
		}

		int length = text.length();
		int i = 0;
		for (; i < length; i++)
		{
			char c = text.charAt(i);
			if (!isWhitespace(c))
			{
				break;
			}
		}

		int j = length - 1;
		for (; j > i; j--)
		{
			char c = text.charAt(j);
			if (!isWhitespace(c))
			{
				break;
			}
		}

		return j >= i ? text.substring(i, j + 1) : "";
	}

	/**
	 * Collapses each run of tab, CR, LF and space into one space and trims the ends. prevChar
	 * starts as a space so leading whitespace is dropped, and since prevChar keeps the original
	 * character, "a", newline, tab, space, "b" becomes "a b".
	 */
	public static String removeWhiteSpaces(String text)
	{
		if (text == null)
		{
			return "";
		}

		if (!hasWhitespaces(text))
		{
			return text;
		}

		StringBuilder buffer = new StringBuilder(text.length());
		int length = text.length();
		char prevChar = ' ';
		for (int i = 0; i < length; i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '\t':
				case '\r':
				case '\n':
				case ' ':
					// Tests the previous character with isWhitespace, so a control character such
					// as U+0001, which the default branch copies through, also suppresses a space
					// right after it.
					if (!isWhitespace(prevChar))
					{
						c = ' ';
						buffer.append(c);
					}
					break;
				default:
					buffer.append(c);
			}
			prevChar = c;
		}
		// trim removes the single space that a trailing whitespace run leaves behind.
		return buffer.toString().trim();
	}

	public static String encode(String value)
	{
		return encode(value, EncodeType.NUMERIC_ENTITIES);
	}

	/**
	 * Null becomes the empty string rather than "null".
	 */
	public static String encode(String value, EncodeType encodeType)
	{
		if (value == null)
		{
			return "";
		}

		StringBuilder builder = new StringBuilder(value.length());
		try
		{
			// StringBuilder's append methods never throw IOException, so the catch only satisfies
			// the Appendable overload's signature.
			encode(builder, value, encodeType);
			return builder.toString();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Should not happen", e);
		}
	}

	/**
	 * Each XPath helper builds a new XPath from a new XPathFactory, so no XPath state is shared
	 * between calls; evaluation failures come back as XMLException carrying the expression text.
	 */
	public static NodeList selectList(Node node, String xpath)
	{
		XPath xpathExpr = XPathFactory.newInstance().newXPath();
		try
		{
			return (NodeList) xpathExpr.evaluate(xpath, node, XPathConstants.NODESET);
		}
		catch (XPathExpressionException e)
		{
			throw new XMLException("Cannot evaluate XPATH " + xpath, e);
		}
	}

	/**
	 * Returns the first match in document order.
	 */
	public static Node selectNode(Node node, String xpath)
	{
		XPath xpathExpr = XPathFactory.newInstance().newXPath();
		try
		{
			return (Node) xpathExpr.evaluate(xpath, node, XPathConstants.NODE);
		}
		catch (XPathExpressionException e)
		{
			throw new XMLException("Cannot evaluate XPATH " + xpath, e);
		}
	}

	public static Number evaluateAsNumber(Node node, String xpath)
	{
		XPath xpathExpr = XPathFactory.newInstance().newXPath();
		try
		{
			return (Number) xpathExpr.evaluate(xpath, node, XPathConstants.NUMBER);
		}
		catch (XPathExpressionException e)
		{
			throw new XMLException("Cannot evaluate XPATH " + xpath, e);
		}
	}

	/**
	 * XPath numbers arrive as Double; a non-numeric result such as number('abc') is NaN and gives
	 * defaultValue, while 3.7 is truncated to 3 by intValue.
	 */
	public static int evaluateAsInt(Node node, String xpath, int defaultValue)
	{
		Number number = evaluateAsNumber(node, xpath);
		return number != null && !Double.isNaN(number.doubleValue()) ? number.intValue() : defaultValue;
	}

	/**
	 * Uses XPath string conversion, so an expression that selects nothing yields the empty string.
	 */
	public static String evaluateAsString(Node node, String xpath)
	{
		XPath xpathExpr = XPathFactory.newInstance().newXPath();
		try
		{
			return (String) xpathExpr.evaluate(xpath, node, XPathConstants.STRING);
		}
		catch (XPathExpressionException e)
		{
			throw new XMLException("Cannot evaluate XPATH " + xpath, e);
		}
	}

	/**
	 * Characters below space are written as decimal references, so a line feed becomes &#10; and é
	 * (233) becomes &#233;. The five markup characters get their named XML entities, and the rest
	 * are appended as is.
	 */
	public static void encode(Appendable appendable, String value, EncodeType encodeType) throws IOException
	{
		if (value == null)
		{
			return;
		}

		int length = value.length();
		if (encodeType == EncodeType.NUMERIC_ENTITIES)
		{
			for (int i = 0; i < length; i++)
			{
				char c = value.charAt(i);
				if (c < ' ' || c > '\u0080')
				{
					appendable.append("&#").append(Integer.toString(c)).append(';');
				}
				else
				{
					switch (c)
					{
						case '"':
							appendable.append("&quot;");
							break;
						case '&':
							appendable.append("&amp;");
							break;
						case '\'':
							appendable.append("&apos;");
							break;
						case '<':
							appendable.append("&lt;");
							break;
						case '>':
							appendable.append("&gt;");
							break;
						default:
							appendable.append(c);
					}
				}
			}
		}
		else
		{
			ExceptionUtilities.throwUnsupportedOperation();
		}
	}

	/**
	 * For a parse exception the text carries the position, e.g. "SAX Parser error in 'conf.xml',
	 * line=4, column=12 : " followed by the exception message; any other SAXException gets the
	 * generic form without position.
	 */
	public static String getSAXExceptionMessage(SAXException e, String source)
	{
		StringBuilder buffer = new StringBuilder();

		if (e instanceof SAXParseException)
		{
			SAXParseException eparse = (SAXParseException) e;

			buffer.append("SAX Parser error in '");
			buffer.append(source);
			buffer.append("', ").append("line=").append(eparse.getLineNumber());
			buffer.append(", column=").append(eparse.getColumnNumber());
		}
		else
		{
			buffer.append("Generic error in '");
			buffer.append(source);
			buffer.append('\'');
		}
		buffer.append(" : ").append(e.getMessage());
		return buffer.toString();
	}

	/**
	 * Classifies by e's cause, not e itself; a SAXException cause is handed whole to
	 * getSAXExceptionMessage, so that branch reports the cause's message instead of e's.
	 */
	public static String getXMLExceptionMessage(Exception e, String source)
	{
		Throwable cause = e.getCause();
		StringBuilder buffer = new StringBuilder();

		if (cause instanceof IOException)
		{
			buffer.append("IOError during parsing in '").append(source).append('\'');
		}
		else if (cause instanceof ParserConfigurationException)
		{
			buffer.append("Parser configuration error in  '").append(source).append('\'');
		}
		else if (cause instanceof SAXException)
		{
			return getSAXExceptionMessage((SAXException) cause, source);
		}
		else
		{
			buffer.append("Generic error in '").append(source).append('\'');
		}
		buffer.append(" : ").append(e.getMessage());
		return buffer.toString();
	}

	/**
	 * The formatted text is followed by ", reason : " and e is passed to the logger so its stack
	 * trace accompanies the message.
	 */
	public static void logXMLException(Logger log, Exception e, String source)
	{
		log.error(getXMLExceptionMessage(e, source) + ", reason : ", e);
	}

	/**
	 * Starts at depth zero; node should be an element, since dumpStartNode iterates
	 * getAttributes(), which DOM returns only for elements.
	 */
	public static void dumpNode(Writer writer, Node node, boolean limit) throws IOException
	{
		int tabIndex = 0;
		dumpNode2Writer(writer, node, limit, tabIndex);
	}

	/**
	 * Writes into a StringWriter, which does not throw on write, so the empty catch only meets the
	 * checked signature of the Writer overload.
	 */
	public static String dumpNode(Node node, boolean limit)
	{
		StringWriter sw = new StringWriter();
		try
		{
			dumpNode(sw, node, limit);
		}
		catch (IOException e)
		{
		}
		return sw.toString();
	}

	private static void writeTabs(Writer writer, int tabIndex) throws IOException
	{
		for (int i = 0; i < tabIndex * TAB_SPACE_COUNT; i++)
		{
			writer.write(' ');
		}
	}

	/**
	 * When the last child is markup the closing tag goes on its own indented line, while a text
	 * last child keeps it inline, as in <a>x</a>; a newline follows only when the next sibling is
	 * not text.
	 */
	private static void dumpEndNode(Writer writer, Node node, int tabIndex) throws IOException
	{
		if (node.getLastChild() != null && !isTextNode(node.getLastChild()))
		{
			writer.write("\n");
			writeTabs(writer, tabIndex);
		}
		// An element without children was closed by its start tag as '<name/>'.
		if (node.getFirstChild() != null)
		{
			writer.write("</");
			writer.write(node.getNodeName());
			writer.write(">");
		}
		if (node.getNextSibling() != null && !isTextNode(node.getNextSibling()))
		{
			writer.write("\n");
		}
	}

	/**
	 * Indents by depth, writes the name and attributes as name="value", then closes as <name/> for
	 * an element without children; the line break after '>' is added only when the first child is
	 * not text, so text stays beside its tag.
	 */
	private static void dumpStartNode(Writer writer, Node node, int tabIndex) throws IOException
	{
		writeTabs(writer, tabIndex);

		writer.write('<');
		writer.write(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			writer.write(' ');
			Node attrNode = attributes.item(i);
			writer.write(attrNode.getNodeName());
			writer.write("=\"");
			String value = attrNode.getNodeValue();
			if (value != null)
			{
				writer.write(value);
			}
			writer.write("\"");
		}

		if (node.getFirstChild() == null)
		{
			writer.write("/>");
		}
		else
		{
			writer.write(">");
			if (!isTextNode(node.getFirstChild()))
			{
				writer.write("\n");
			}
		}
	}

	/**
	 * Recurses into element children one indent level deeper; text is trimmed, CDATA copied as is,
	 * and comments or other node types are skipped but still use up a slot of the limit.
	 */
	private static void dumpNode2Writer(Writer writer, Node node, boolean limit, int tabIndex) throws IOException
	{
		// without the limit flag only the first three children of each node are dumped
		int limitDeep = 3;
		if (limit)
		{
			limitDeep = Integer.MAX_VALUE;
		}

		dumpStartNode(writer, node, tabIndex);

		// The post-decrement is tested before each child, so with limitDeep 3 the children at
		// positions 0, 1 and 2 are visited whatever their type.
		for (Node child = node.getFirstChild(); child != null && limitDeep-- > 0; child = child.getNextSibling())
		{
			switch (child.getNodeType())
			{
				case Node.TEXT_NODE:
					writer.write(child.getNodeValue().trim());
					break;

				case Node.ELEMENT_NODE:
					tabIndex++;
					dumpNode2Writer(writer, child, limit, tabIndex);
					tabIndex--;
					break;

				case Node.CDATA_SECTION_NODE:
					writer.write(child.getNodeValue());
					break;
			}
		}
		dumpEndNode(writer, node, tabIndex);
	}
}
