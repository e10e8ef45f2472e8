package org.torrirex.digester;

import java.awt.Color;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.torrirex.attribute.AttributeUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.TimeUtilities;
import org.xml.sax.Attributes;

/**
 * <p>
 * Base abstract class for all rules.
 * </p>
 * 
 */
public abstract class Rule {

	/*\
	 |*|	Logger
	\*/
	/* */	private static Logger LOGGER = LoggerFactory.getLogger(Rule.class);
	/* */
	/*\
	 |*|	Date.
	\*/
	public static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() { @Override protected DateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd"); } };
	/**/public static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() { @Override protected DateFormat initialValue() { return new SimpleDateFormat("kk:mm:ss"); } };
	/**/public static final ThreadLocal<DateFormat> DATETIME_FORMAT = new ThreadLocal<DateFormat>() { @Override protected DateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss"); } };

	/* */	private DigesterImpl digester;
	/* */	private String namespaceURI;
	/* */	private String name;
	/* */	private AttributeUtilities.SaxXmlAttributes attributes = new AttributeUtilities.SaxXmlAttributes();
	/* */	private String text;
	/* */
	/*\
	 |*|
	 |*|	Methods
	 |*|
	\*///////////////////////////////////////////////////////////////////////////

	public final Digester getDigester() {
	/* */	  return digester;
	/* */	}


	/**
	 * Same object as getDigester, typed as DigesterImpl so rules in this package can reach its
	 * protected members such as getMatch.
	 */
	protected final DigesterImpl getDigesterImpl() {
	/* */	  return digester;
	/* */	}


	/**
	 * Until this is called, digester is null and every stack helper below throws
	 * NullPointerException.
	 */
	protected final void setDigester(DigesterImpl digester) {
	/* */	  this.digester = digester;
	/* */	}


	public final String getNamespaceURI() {
	/* */	  return namespaceURI;
	/* */	}


	/**
	 * Assigned from outside the rule; null until then.
	 */
	protected final void setNamespaceURI(String namespaceURI) {
	/* */	  this.namespaceURI = namespaceURI;
	/* */	}


	/**
	 * Top of the digester's default stack, not of a named one.
	 */
	protected final Object peek() {
	/* */	  return digester.peek();
	/* */	}


	/**
	 * Throws EmptyStackException when nothing was ever pushed under name; a null name is rejected
	 * by the digester.
	 */
	protected final Object peek(String name) {
	/* */	  return digester.peek(name);
	/* */	}


	/**
	 * 0 is the top and 1 the level below. With three items, peek(2) reads index 0 and peek(3)
	 * returns null. An empty stack throws EmptyStackException.
	 */
	protected final Object peek(int n) {
	/* */	  return digester.peek(n);
	/* */	}


	protected final Object pop() {
	/* */	  return digester.pop();
	/* */	}


	/**
	 * Throws EmptyStackException for a name never pushed.
	 */
	protected final Object pop(String name) {
	/* */	  return digester.pop(name);
	/* */	}


	protected final void push(Object object) {
	/* */	  digester.push(object);
	/* */	}


	/**
	 * The digester creates the named stack on first use.
	 */
	protected final void push(String name, Object object) {
	/* */	  digester.push(name, object);
	/* */	}


	/**
	 * Sets the element name and refills the one shared attribute holder. text is left as is, so
	 * getText keeps the earlier value until setText is called.
	 */
	protected final void init(String name, Attributes attributes) {
	/* */	  this.name = name;
	/* */	  this.attributes.setXmlAttributes(attributes);
	/* */	}


	/**
	 * Subclass hook, a no-op by default; it is declared to allow any exception.
	 */
	protected void begin() throws Exception {
	/* */	  // DO NOTHING by default
	/* */	}


	protected void body() throws Exception {
	/* */	  // DO NOTHING by default
	/* */	}


	protected void end() throws Exception {
	/* */	  // DO NOTHING by default
	/* */	}

	/**
	 * Name used in every error message below; null before init or setName.
	 */
	public final String getName() {
	/* */	  return name;
	/* */	}


	/**
	 * @return the text or null
	 */
	protected final String getText() {
	/* */	  return text;
	/* */	}


	/**
	 *
	 * @return the text
	 * @throws DigesterMissingRequiredElementException if text is missing
	 */
	protected final String getRequiredText() {
	/* */	  if (StringUtilities.isEmpty(text)) {
	/* */		throw new DigesterMissingRequiredElementException("Element '" + name + "' body is required");
	/* */	  }

	/* */	  return text;
	/* */	}


	/**
	 * getRequiredText treats both null and empty text as missing.
	 */
	protected final void setText(String text) {
	/* */	  this.text = text;
	/* */	}


	/**
	 * Public, unlike init, and changes the name used in the error messages.
	 */
	public final void setName(String name) {
	/* */	  this.name = name;
	/* */	}


	/**
	 * Returns the same holder instance on every call; init refills it for each element.
	 */
	protected final org.torrirex.attribute.Attributes getAttributes() {
	/* */	  return attributes;
	/* */	}


	/**
	 * Stops at the first present name; no names gives false.
	 */
	protected final boolean existsAtLeastOne(String... attributeNames) {
	/* */	  for (String attributeName : attributeNames) {
	/* */		if (attributes.containsName(attributeName)) {
	/* */		  return true;
	/* */		}
	/* */	  }
	/* */	  return false;
	/* */	}


	/**
	 * Repeated names count each time. With 'a' present, countAttributes("a", "a") is 2, so
	 * validateIfOnlyOne("a", "a") fails.
	 */
	protected final int countAttributes(String... attributeNames) {
	/* */	  int count = 0;
	/* */	  for (String attributeName : attributeNames) {
	/* */		if (attributes.containsName(attributeName)) {
	/* */		  count++;
	/* */		}
	/* */	  }
	/* */	  return count;
	/* */	}


	/**
	 * Validates that at least one of the specified attributes must be specified.
	 *
	 * @param attributeNames
	 */
	protected final void validateIfAtLeastOne(String... attributeNames) {
	/* */	  if (!existsAtLeastOne(attributeNames)) {
	/* */		throw new DigesterMissingRequiredElementException("At least one attribute from " + " '" + Arrays.toString(attributeNames) + "' is required for element '" + name + "'");
	/* */	  }
	/* */	}


	/**
	 * Specified attributes are mutual exclusive: exactly one item must exist.
	 *
	 * @param attributeNames
	 */
	protected final void validateIfOnlyOne(String... attributeNames) {
	/* */	  if (countAttributes(attributeNames) != 1) {
	/* */		throw new DigesterMissingRequiredElementException("Maximum one of the attributes must be present from " + " '" + Arrays.toString(attributeNames) + "' is required for element '" + name + "'");
	/* */	  }
	/* */	}


	/**
	 * Specified attributes are mutual exclusive: zero or one item must exist.
	 *
	 * @param attributeNames
	 */
	protected final void validateIfZeroOrOne(String... attributeNames) {
	/* */	  if (countAttributes(attributeNames) > 1) {
	/* */		throw new DigesterMissingRequiredElementException("Zero or one of the attributes must be present from " + " '" + Arrays.toString(attributeNames) + "' is required for element '" + name + "'");
	/* */	  }
	/* */	}


	/**
	 * If one of the specified attributes exists, all of them must exist.
	 *
	 * @param attributeNames
	 */
	protected final void validateIfOneNeedsAll(String... attributeNames) {
	/* */	  boolean exists = false;
	/* */	  for (String attributeName : attributeNames) {
	/* */		exists |= attributes.containsName(attributeName);
	/* */	  }

	/* */	  if (exists) {
	/* */		for (String attributeName : attributeNames) {
	/* */		  if (!attributes.containsName(attributeName)) {
	/* */			throw new DigesterMissingRequiredElementException("At one attribute from " + " '" + Arrays.toString(attributeNames) + "' exists, all are required for element '" + name + "'");
	/* */		  }
	/* */		}
	/* */	  }
	/* */	}


	/**
	 * Presence only. The numeric, boolean, date and color accessors treat an empty value as
	 * missing and fall back to their default.
	 */
	protected final boolean existsAttribute(String attributeName) {
	/* */	  return attributes.containsName(attributeName);
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterMissingRequiredElementException if the attribute is missing
	 */
	protected final String getRequiredString(String attributeName) {
	/* */   String value = attributes.getString(attributeName);
	/* */	  if (value == null) {
	/* */		throw new DigesterMissingRequiredElementException("Attribute '" + attributeName + "' is required for element '" + name + "'");
	/* */	  }

	/* */	  return value;
	/* */	}


	/**
	 * Return the attribute or a default value if attribute is missing.
	 *
	 * @param attributeName
	 * @param defaultValue
	 * @return the attribute or the provided default value
	 */
	protected final String getString(String attributeName, String defaultValue) {
	/* */	  return attributes.getString(attributeName, defaultValue);
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 * @see StringUtilities#isTrue(String)
	 */
	protected final boolean getRequiredBoolean(String attributeName) {
	/* */	  return StringUtilities.isTrue(getRequiredString(attributeName));
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final boolean getBoolean(String attributeName, boolean defaultValue) {
	/* */	  return attributes.getBoolean(attributeName, defaultValue);
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 * @see StringUtilities#isTrue(String)
	 */
	protected final Boolean getBoolean(String attributeName, Boolean defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  return StringUtilities.isTrue(value, defaultValue);
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if the string cannot be parsed to
	 * short
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final short getRequiredShort(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return Short.parseShort(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("short", attributeName, value, true);
	/* */		return 0;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final short getShort(String attributeName, short defaultValue) {
	/* */	  Short value = getShort(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }
	/* */	  return value;
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Short getShort(String attributeName, Short defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return Short.parseShort(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("short", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if the string cannot be parsed to
	 * int
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final int getRequiredInteger(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return Integer.parseInt(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("int", attributeName, value, true);
	/* */		return 0;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final int getInteger(String attributeName, int defaultValue) {
	/* */	  Integer value = getInteger(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }
	/* */	  return value;
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Integer getInteger(String attributeName, Integer defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return Integer.parseInt(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("int", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if the string cannot be parsed to
	 * long
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final long getRequiredLong(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return Long.parseLong(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("long", attributeName, value, true);
	/* */		return 0;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final long getLong(String attributeName, long defaultValue) {
	/* */	  Long value = getLong(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }
	/* */	  return value;
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Long getLong(String attributeName, Long defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return Long.parseLong(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("long", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if the string cannot be parsed to
	 * float
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final float getRequiredFloat(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return Float.parseFloat(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("float", attributeName, value, true);
	/* */		return 0;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final float getFloat(String attributeName, float defaultValue) {
	/* */	  Float value = getFloat(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }
	/* */	  return value;
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Float getFloat(String attributeName, Float defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return Float.parseFloat(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("float", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if the string cannot be parsed to
	 * double
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final double getRequiredDouble(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return Double.parseDouble(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("double", attributeName, value, true);
	/* */		return 0;
	/* */	  }
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final double getDouble(String attributeName, double defaultValue) {
	/* */	  Double value = getDouble(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }
	/* */	  return value;
	/* */	}


	/**
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Double getDouble(String attributeName, Double defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return Double.parseDouble(value);
	/* */	  } catch (NumberFormatException e) {
	/* */		throwOrLogInvalidDataType("double", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if date format is invalid
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final Date getRequiredDate(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return DATE_FORMAT.get().parse(value);
	/* */	  } catch (ParseException e) {
	/* */		throwOrLogInvalidDataType("date", attributeName, value, true);
	/* */		return null;
	/* */	  }
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final Date getDate(String attributeName, Date defaultValue) {
	/* */	  return getDate(attributeName, DATE_FORMAT.get(), defaultValue);
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if time format is invalid
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final Time getRequiredTime(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return new Time(TIME_FORMAT.get().parse(value).getTime());
	/* */	  } catch (ParseException e) {
	/* */		throwOrLogInvalidDataType("time", attributeName, value, true);
	/* */		return null;
	/* */	  }
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @param defaultValue
	 * @return the parsed time or the default value
	 */
	protected final Date getTime(String attributeName, Date defaultValue) {
	/* */	  Date date = getDate(attributeName, TIME_FORMAT.get(), defaultValue);
	/* */	  if (date == null) {
	/* */		return null;
	/* */	  }

	/* */	  return date;
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @return
	 * @throws DigesterInvalidDataTypeException if datetime format is invalid
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final Date getRequiredDateTime(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  try {
	/* */		return DATETIME_FORMAT.get().parse(value);
	/* */	  } catch (ParseException e) {
	/* */		throwOrLogInvalidDataType("datetime", attributeName, value, true);
	/* */		return null;
	/* */	  }
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @param defaultValue
	 * @return the parsed date and time or the default value
	 */
	protected final Date getDateTime(String attributeName, Date defaultValue) {
	/* */	  Date date = getDate(attributeName, DATETIME_FORMAT.get(), defaultValue);
	/* */	  if (date == null) {
	/* */		return null;
	/* */	  }

	/* */	  return date;
	/* */	}


	/**
	 * For format see {@link TimeUtilities#parseDuration(CharSequence, long)}.
	 *
	 * @param attributeName
	 * @return
	 * @throws DigesterMissingRequiredElementException if attribute is missing
	 */
	protected final long getRequiredDuration(String attributeName) {
	/* */	  String value = getRequiredString(attributeName);
	/* */	  return TimeUtilities.parseDuration(value, 0);
	/* */	}


	/**
	 * For format see {@link TimeUtilities#parseDuration(CharSequence, long)}.
	 *
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	protected final long getDuration(String attributeName, long defaultValue) {
	/* */	  String value = getString(attributeName, null);
	/* */	  if (value == null) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  return TimeUtilities.parseDuration(value, defaultValue);
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @return
	 */
	protected final Color getRequiredColor(String attributeName) {
	/* */	  getRequiredString(attributeName);

	/* */	  return getColor(attributeName);
	/* */	}


	/**
	 *
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	protected final Color getColor(String name, Color defaultValue) {
	/* */	  String value = attributes.getString(name);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  return attributes.getColor(name, null);
	/* */	}


	/**
	 *
	 * @param attributeName
	 * @return
	 */
	protected final Color getColor(String attributeName) {
	/* */	  return attributes.getColor(attributeName, null);
	/* */	}


	/**
	 * Shared by getDate, getTime and getDateTime. A missing or empty value gives defaultValue. A
	 * parse failure is logged as type "date" whatever the format, and also gives defaultValue. The
	 * format comes from a ThreadLocal because SimpleDateFormat keeps parse state and cannot be
	 * shared between threads. It is lenient by default, so an out-of-range day or month rolls over
	 * instead of failing, and parse may stop before trailing text.
	 */
	private Date getDate(String attributeName, DateFormat format, Date defaultValue) {
	/* */	  String value = attributes.getString(attributeName);
	/* */	  if (StringUtilities.isEmpty(value)) {
	/* */		return defaultValue;
	/* */	  }

	/* */	  try {
	/* */		return format.parse(value);
	/* */	  } catch (ParseException e) {
	/* */		throwOrLogInvalidDataType("date", attributeName, value, false);
	/* */		return defaultValue;
	/* */	  }
	/* */	}


	/**
	 * When _throw is true the exception is unchecked, which is why getRequiredShort and the like
	 * carry no throws clause; their return of 0 or null after this call is never reached in that
	 * case. When _throw is false the message is logged at error level and the caller returns its
	 * default. Example: type "int", attribute size and value abc give: Invalid int value for
	 * attribute 'size'='abc'. The capacity of 100 is only a starting size.
	 */
	private void throwOrLogInvalidDataType(String type, String attributeName, String value, boolean _throw) throws DigesterInvalidDataTypeException {
	/* */	  StringBuilder builder = new StringBuilder(100);
	/* */	  builder.append("Invalid ").append(type).append(" value for attribute '");
	/* */	  builder.append(attributeName).append("'='").append(value).append('\'');

	/* */	  String msg = builder.toString();
	/* */	  if (_throw) {
	/* */		throw new DigesterInvalidDataTypeException(msg);
	/* */	  }

	/* */	  LOGGER.error(msg);
	/* */	}


}
