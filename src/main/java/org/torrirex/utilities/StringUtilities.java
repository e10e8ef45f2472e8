package org.torrirex.utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.logging.LoggerUtilities;

/**
 * Provides utility methods to process <code>String</code> or related classes (
 * e.g: <code>Class</code>.)<br>
 * Text processing must be done here.
 */
public class StringUtilities {
	private static Logger LOGGER = LoggerFactory.getLogger(StringUtilities.class);

	/**
	 * Constant used as default value when is null not allowed.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * Constant used as default value when empty string array it is returned.
	 */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Constant representing an error text value.
	 */
	public static final String ERROR = "#ERROR";

	/**
	 * Constant to identify the start on a variable.
	 */
	public static final String VARIABLE_PREFIX = "${";

	/**
	 * Constant to identify the end on a variable.
	 */
	public static final String VARIABLE_SUFIX = "}";

	/**
	 * Constant to indicate that a text is truncated.
	 */
	public static final String TEXT_IS_TRUNCATED = "...";

	/**
	 * Constant to use on hexadecimals to substitute numbers.
	 */
	public static final char[] HEXA_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F'};

	/**
	 * Constant to escape characters used on regular expressions.
	 */
	public static final String[] REGEX_ESCAPE_PATTERN = {"\\", "[", "]", "(", ")", "^", "$", "+", "|", "."};

	/**
	 * Constant with wildcard characters used on windows/unix filesystem.
	 */
	public static final String[] WILDCARD_CHARACTERS = {"*", "?"};

	/**
	 * Constant to indicate a {@link Boolean} <b>true</b> value.
	 */
	public static final String TRUE_VALUE = "true";

	/**
	 * Constant to indicate a {@link Boolean} <b>false</b> value.
	 */
	public static final String FALSE_VALUE = "false";

	/**
	 * Constant to indicate an <b>on</b> value.
	 */
	public static final String ON_VALUE = "on";

	/**
	 * Constant to indicate an <b>off</b> value.
	 */
	public static final String OFF_VALUE = "off";

	/**
	 * Constant to indicate a <b>yes</b> value.
	 */
	public static final String YES_VALUE = "yes";

	/**
	 * Constant to indicate a <b>no</b> value.
	 */
	public static final String NO_VALUE = "no";

	/**
	 * Constant to indicate an <b>y</b> value, meaning <b>true</b>.
	 */
	public static final String Y_VALUE = "y";

	/**
	 * Constant to indicate an <b>n</b> value, meaning <b>false</b>.
	 */
	public static final String N_VALUE = "n";

	/**
	 * Constant to indicate <b>1</b> value, meaning <b>true</b>.
	 */
	public static final String ONE_VALUE = "1";

	/**
	 * Constant to indicate <b>0</b> value, meaning <b>false</b>.
	 */
	public static final String ZERO_VALUE = "0";

	/*
	 * **********************************************************************************************
	 * String operation methods.
	 * **********************************************************************************************
	 */

	/**
	 * Return true if the specified string is null or a zero-length string
	 *
	 * @param value The string to verify
	 * @return true if the specified string is null or a zero-length string
	 */
	public static boolean isEmpty(final String value) {
		// Null and the empty string are treated alike, so callers cannot tell them apart from the
		// result.
		return (value == null || value.length() == 0);
	}

	/**
	 * Return true if the specified string array is null or empty
	 *
	 * @param value The string array to verify
	 * @return true if the specified string array is null or empty
	 */
	public static boolean isEmpty(final String[] value) {
		return value == null || value.length == 0;
	}

	/**
	 * Return true if the specified string is not null and contains something.
	 *
	 * @param value The string to verify
	 * @return true if the specified string is not a null and contains something
	 */
	public static boolean isNotEmpty(final String value) {
		return !isEmpty(value);
	}

	/**
	 * Return true if the specified string array is not null and contains some item.
	 *
	 * @param value The string array to verify
	 * @return true if the specified string array is not null and contains some item
	 */
	public static boolean isNotEmpty(final String[] value) {
		return !isEmpty(value);
	}

	/**
	 * Return <code>true</code> if the value represented is equals to another value. <code>null</code> != non
	 * <code>null </code>
	 *
	 * @param value1 The first string to compare.
	 * @param value2 The second string to compare.
	 * @return <code>true</code> if the value represented is equals to another value. <code>null</code> != non
	 * <code>null</code>
	 */
	public static boolean equals(final String value1, final String value2) {
		if (value1 == null && value2 == null) {
			return true;
		}

		// A null on only one side is never equal, whichever argument holds it.
		return value1 != null && value1.equals(value2);
	}

	/**
	 * Return <code>true</code> if the value represented is equals to the specified value, ignoring case.
	 *
	 * @param value1 The first string to compare.
	 * @param value2 The second to compare.
	 * @return <code>true</code> if the value represented is equals to the specified value, ignoring case
	 */
	public static boolean equalsIgnoreCase(final String value1, final String value2) {
		if (value1 == null && value2 == null) {
			return true;
		}
		return value1 != null && value1.equalsIgnoreCase(value2);
	}

	/**
	 * Compare two string to determine if the first is greater than the second. <br> if the value1 is <code>null</code>
	 * is always lower than the second.<br> if the value2 is <code>null</code> is always lower.
	 *
	 * @param value1 The first string to be compared.
	 * @param value2 The second string to be compared.
	 * @return a value lower than 0 if the first string is lower, 0 if they are equals or greater than 0 if the first
	 * item is greater than the second.
	 */
	public static int compare(final String value1, final String value2) {
		if (value1 == null && value2 == null) {
			return 0;
		} else if (value1 == null) {
			// Null sorts before every non-null string, so a sort using this puts nulls first.
			return -1;
		} else if (value2 == null) {
			return 1;
		} else {
			return value1.compareTo(value2);
		}
	}

	/**
	 * Return the string representation of an object. The {@link Object#toString()} method call is avoided returning the
	 * <code>name()</code> for <tt>enums</tt> types.
	 *
	 * @param value The object to take string representation.
	 * @return the string representation of an object.
	 */
	public static String getString(final Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Enum<?>) {
			// Enums yield name(), so an enum that overrides toString still gives its declared
			// constant name here.
			return ((Enum<?>) value).name();
		} else {
			return value.toString();
		}
	}

	/**
	 * Return the string representation of an object.<br> Empty strings are returned if value is <code>null</code> or
	 * its {@link Object#toString()} returns <code>null</code>.
	 *
	 * @param value The object to take string representation.
	 * @return The string representation of an object.
	 */
	public static String getNonNullString(final Object value) {
		if (value == null) {
			return EMPTY_STRING;
		} else {
			final String text = value.toString();
			// toString() may itself return null, which is mapped to the empty string as well.
			return text == null ? EMPTY_STRING : text;
		}
	}

	/**
	 * Translate a string value to boolean. Valid values are 'true', 'on', 'yes', 'y' and '1'. Everything else is
	 * considered as <b>false</b>, <code>false</code> being returned for null values.
	 *
	 * @param value The string value to translate to boolean.
	 * @return <code>true</code> if the string is 'true', 'on', 'yes', 'y' or '1'. For the other cases <code>false</code>
	 * is returned.
	 */
	public static boolean isTrue(final String value) {
		return isTrue(value, false);
	}

	/**
	 * Check if a string value represents <b>false</b>. Valid values are 'false', 'off', 'no', 'n' and '0'.
	 * <code>false</code> is returned for null or empty values.
	 *
	 * @param value The string value to check.
	 * @return <code>true</code> if the string is 'false', 'off', 'no', 'n' or '0'. For the other cases
	 * <code>false</code> is returned.
	 */
	public static boolean isFalse(final String value) {
		return isFalse(value, false);
	}

	/**
	 * Translate a boolean value to string. Valid values are 'true', otherwise 'false' is returned.
	 *
	 * @param value The boolean value to translate to string.
	 * @return 'true' if <code>true</code>, otherwise 'false' is returned.
	 */
	public static String boolAsString(final boolean value) {
		if (value) {
			return TRUE_VALUE;
		} else {
			return FALSE_VALUE;
		}
	}

	/**
	 * Translate a string value to boolean. Valid values are 'true', 'on', 'yes', 'y' and '1'. Everything else is
	 * considered as <b>false</b>, <code>defaultValue</code> being returned for null values.
	 *
	 * @param value        The string value to translate to boolean.
	 * @param defaultValue The value to return if <code>value</code> is null.
	 * @return <code>true</code> if the string is 'true', 'on', 'yes', 'y' or '1'. For the other cases <code>false</code>
	 * is returned.
	 */
	public static boolean isTrue(final String value, final boolean defaultValue) {
		// Empty as well as null text returns defaultValue rather than false.
		if (isEmpty(value)) {
			return defaultValue;
		} else {
			// Matching is case-insensitive, so "TRUE" and "Yes" count. isTrue and isFalse are not
			// complements: "maybe" is neither.
			final String valueToUse = value.toLowerCase();
			return TRUE_VALUE.equals(valueToUse) || ON_VALUE.equals(valueToUse) || YES_VALUE.equals(valueToUse)
					|| Y_VALUE.equals(valueToUse) || ONE_VALUE.equals(valueToUse);
		}
	}

	/**
	 * Check if a string value represents <b>false</b>. Valid values are 'false', 'off', 'no', 'n' and '0'.
	 * <code>defaultValue</code> is returned for null or empty values.
	 *
	 * @param value        The string value to check.
	 * @param defaultValue The value to return if <code>value</code> is null.
	 * @return <code>true</code> if the string is 'false', 'off', 'no', 'n' or '0'. For the other cases
	 * <code>false</code> is returned.
	 */
	public static boolean isFalse(final String value, final boolean defaultValue) {
		// Empty as well as null text returns defaultValue, so isFalse("") is false by default.
		if (isEmpty(value)) {
			return defaultValue;
		} else {
			final String valueToUse = value.toLowerCase();
			return FALSE_VALUE.equals(valueToUse) || OFF_VALUE.equals(valueToUse) || NO_VALUE.equals(valueToUse)
					|| N_VALUE.equals(valueToUse) || ZERO_VALUE.equals(valueToUse);
		}
	}

	/**
	 * Ensure than the specified text ends with space.<br> Note: Return an empty string if <code>text</code> is
	 * <code>null</code>.
	 *
	 * @param text The text to check.
	 * @return the text end with space.
	 */
	public static String ensureEndSpace(String text) {
		// An empty text stays empty and gets no trailing space.
		if (isEmpty(text)) {
			return EMPTY_STRING;
		}

		if (!text.endsWith(" ")) {
			text += " ";
		}
		return text;
	}

	/**
	 * Ensure than the specified text ends with slash.<br> Note: Return an empty string if <code>text</code> is
	 * <code>null</code>.
	 *
	 * @param text The text to check.
	 * @return the value end with slash.
	 */
	public static String ensureEndSlash(String text) {
		// An empty text stays empty and gets no trailing slash.
		if (isEmpty(text)) {
			return EMPTY_STRING;
		}

		if (!text.endsWith("/")) {
			text += "/";
		}
		return text;
	}

	/**
	 * Concatenate three strings in a <tt>StringBuilder</tt> instead of use '+'.
	 *
	 * @param value1 The first string to concatenate.
	 * @param value2 The second string to concatenate.
	 * @param value3 The third string to concatenate.
	 * @return A string that is the concatenation of the three strings.
	 */
	public static String concat(final String value1, final String value2, final String value3) {
		// StringBuilder appends a null argument as the text "null", so concat(null, "a", "b")
		// gives "nulla".
		final StringBuilder builder = new StringBuilder(128);

		builder.append(value1);
		builder.append(value2);
		builder.append(value3);

		return builder.toString();
	}

	/**
	 * Concatenate four strings in a <tt>StringBuilder</tt> instead of use '+'.
	 *
	 * @param value1 The first string to concatenate.
	 * @param value2 The second string to concatenate.
	 * @param value3 The third string to concatenate.
	 * @param value4 The fourth string to concatenate.
	 * @return A string that is the concatenation of the four strings.
	 */
	public static String concat(final String value1, final String value2, final String value3, final String value4) {
		final StringBuilder builder = new StringBuilder(128);

		builder.append(value1);
		builder.append(value2);
		builder.append(value3);
		builder.append(value4);

		return builder.toString();
	}

	/**
	 * Get the byte value associated to an hexadecimal string.
	 *
	 * @param text THe string to parse.
	 * @return the byte.
	 */
	public static int hexaToDecimal(final String text) {
		// Checking arguments.
		if (isEmpty(text) || text.length() != 2) {
			ArgumentUtilities.illegalArgumentException(text, "value");
		}

		// The first character is the high nibble: "7F" gives (7 << 4) | 15 = 127.
		return (hexaToDecimal(text.charAt(0)) << 4) | hexaToDecimal(text.charAt(1));
	}

	/**
	 * Return the bytes represented by a hexadecimal string.
	 *
	 * @param value The text to take bytes.
	 * @return the bytes.
	 */
	public static byte[] hexaStringToBytes(final String value) {
		// Checking arguments.
		ArgumentUtilities.validateIfNotNull(value, "value");

		final int length = value.length();
		// Every byte needs two digits, so an odd length cannot be converted.
		if (length % 2 != 0) {
			ArgumentUtilities.illegalArgumentException(value, "value", "length must be power of 2");
		}

		// The output holds one byte per digit pair: "0A1B" gives {10, 27}.
		final byte[] data = new byte[length / 2];
		int pos = 0;
		for (int i = 0; i < length; i += 2) {
			// The cast wraps values above 127, so "FF" (255) is stored as -1.
			data[pos++] = (byte) ((hexaToDecimal(value.charAt(i)) << 4) | hexaToDecimal(value.charAt(i + 1)));
		}
		return data;
	}

	/**
	 * Return a hexadecimal representation for a byte array.
	 *
	 * @param data THe data to parse.
	 * @return The hexadecimal representation.
	 */
	public static String bytesToHexaString(final byte[] data) {
		if (data == null) {
			return null;
		} else {
			final int len = data.length;
			final StringBuilder buffer = new StringBuilder();

			for (int i = 0; i < len; i++) {
				final byte value = data[i];
				// A negative byte sign-extends on >> 4, and the & 0x0F keeps only its high nibble:
				// byte -1 gives 15 and 15, written "FF". Each byte always produces two uppercase
				// characters, and an empty array gives "".
				buffer.append(toHex((value >> 4) & 0x0F));
				buffer.append(toHex(value & 0x0F));
			}

			return buffer.toString();
		}
	}

	/*
	 * **********************************************************************************************
	 * String manipulation methods.
	 * **********************************************************************************************
	 */

	/**
	 * Replaces each occurrence of a substring in the source string with another substring.
	 *
	 * @param source      The source string.
	 * @param pattern     The substring to search.
	 * @param replacement The replacement substring to use.
	 * @return the modified value.
	 */
	public static String replaceAll(String source, final String pattern, String replacement) {
		ArgumentUtilities.validateIfNotNull(source, "source");
		ArgumentUtilities.validateIfNotNull(pattern, "pattern");

		// A null replacement removes every occurrence of the pattern.
		if (replacement == null) {
			replacement = EMPTY_STRING;
		}

		int from = 0;
		int ptn = 0;

		final int patternLength = pattern.length();
		while ((ptn = source.indexOf(pattern, from)) != -1) {
			source = source.substring(0, ptn) + replacement + source.substring(ptn + patternLength, source.length());
			// The search resumes after the inserted text, so a replacement containing the pattern
			// is not scanned again: "a" to "aa" in "aba" gives "aabaa".
			from = ptn + replacement.length();

			// Once the resume point reaches the end of the text, no further search is needed.
			if (from >= source.length()) {
				break;
			}
		}

		return source;
	}

	/**
	 * Replace a variable in a {@link String}. The variable is found using {@link StringUtilities#VARIABLE_PREFIX} and
	 * {@link StringUtilities#VARIABLE_SUFIX}
	 *
	 * @param source   The value to manage.
	 * @param variable The variable to replace.
	 * @param value    The value to use.
	 * @return the value
	 */
	public static String replaceVariable(final String source, final String variable, final String value) {
		ArgumentUtilities.validateIfNotNull(variable, "variable");

		// Builds the token to look for: variable "home" becomes "${home}". A null value deletes
		// the token.
		final StringBuilder builder = new StringBuilder(VARIABLE_PREFIX);
		builder.append(variable);
		builder.append(VARIABLE_SUFIX);

		return replaceAll(source, builder.toString(), value);
	}

	/**
	 * Replace all variables found on the {@link String}, using the specified context.
	 *
	 * @param text    The text to parse
	 * @param context The the context used to get the values.
	 * @return The text with the variables replaced.
	 */
	public static String replaceVariables(final String text, final VariableContext context) {
		// Null is returned as null and the empty string as is, so no context lookup happens.
		if (isEmpty(text)) {
			return text;
		}

		// Builder to store the parsed value.
		final StringBuilder builder = new StringBuilder(text.length());

		// Replacing.
		try {
			// StringBuilder's append does not throw IOException, so the catch below never runs for
			// this builder.
			replaceVariables(builder, text, context);
		} catch (final IOException e) {
			// The exception should not occur with a StringBuilder as appendable, so ignoring it.
		}

		return builder.toString();
	}

	/**
	 * Replace all variables found on the {@link String}, using the specified context.
	 *
	 * @param appendable The writer to store the parsed values.
	 * @param text       The text to parse.
	 * @param context    The the context used to get the values.
	 * @throws IOException If there is an exception writing on the appendable.
	 */
	public static void replaceVariables(final Appendable appendable, final String text, final VariableContext context)
			throws IOException {
		// Checking parameters
		ArgumentUtilities.validateIfNotNull(appendable, "appendable");
		ArgumentUtilities.validateIfNotNull(text, "text");
		ArgumentUtilities.validateIfNotNull(context, "context");

		if (text == null) {
			return;
		} else if (!text.contains(VARIABLE_PREFIX)) {
			// No variable found.
			appendable.append(text);
		} else {
			int pos = 0;
			int prevPos = 0;

			// Computing the length
			final int variablePrefixLength = VARIABLE_PREFIX.length();
			final int variableSufixLength = VARIABLE_SUFIX.length();

			// Parsing the text, looking for variables.
			while (true) {
				// Looking for the start of a variable.
				pos = text.indexOf(VARIABLE_PREFIX, pos);

				if (pos == -1) {
					// No more variables found.
					if (prevPos < text.length()) {
						appendable.append(text.substring(prevPos, text.length()));
					}
					return;
				} else {
					// Looking for the end.
					final int nextPos = text.indexOf(VARIABLE_SUFIX, pos);

					// With "${" but no later "}", the loop stops and the rest is written as plain
					// text below.
					if (nextPos == -1) {
						// Unclosed variable return what it is not a valid variable.
						break;
					} else {
						// A valid variable has been found, so firts of all the text before should be writen.
						if (pos > prevPos) {
							// Literal text between the previous variable and this one is written
							// first, which keeps the output in source order.
							appendable.append(text.substring(prevPos, pos));
						}

						// Getting the variable name
						final String variable = text.substring(pos + variablePrefixLength, nextPos + 1 - variableSufixLength);
						// Getting the variable value
						final String value = context.getValue(variable);
						// Wrinting the value.
						if (value != null) {
							// A null value drops the token entirely and writes nothing in its
							// place.
							appendable.append(value);
						}

						// Updating positions to start to find next variables.
						pos = nextPos;
						// prevPos moves past the closing brace, so the brace itself is never
						// copied to the output.
						prevPos = nextPos + variableSufixLength;
					}
				}
			}

			// An unclosed variable has been found: writing the rest of the text as is and warning about it.
			if (prevPos < text.length()) {
				// Everything from the last copied position onward, including the unclosed "${", is
				// written unchanged: "a${x" is output as "a${x".
				appendable.append(text.substring(prevPos, text.length()));
			}
			LOGGER.warn("Unclosed variable expresion : "+text.substring(pos));
		}
	}

	/**
	 * Check if the specified text has variables to replace.
	 *
	 * @param source The text to check.
	 * @return <code>true</code> if the text has variables to replace, otherwise <code>false</code>.
	 */
	public static boolean hasVariable(final String source) {
		// Only the prefix is checked, so an unclosed "${" also counts. A null source throws
		// NullPointerException.
		return source.contains(VARIABLE_PREFIX);
	}

	/**
	 * Return a joined string using the specified separator.<br> If any string is null or empty, it is ignored.
	 *
	 * @param glue   The string to use to separate each piece of text.
	 * @param pieces The item strings to join.
	 * @return the resulting string.
	 */
	public static String join(final String glue, final String... pieces) {
		if (pieces == null || pieces.length == 0) {
			return EMPTY_STRING;
		} else {
			final StringBuilder buffer = new StringBuilder(32);
			final int length = pieces.length;
			for (int i = 0; i < length; i++) {
				final String piece = pieces[i];
				// Null or empty pieces are skipped along with their glue: join(",", "a", null,
				// "b") gives "a,b".
				if (isNotEmpty(piece)) {
					// Apply the glue between pieces of text.
					if (glue != null && buffer.length() > 0) {
						buffer.append(glue);
					}

					buffer.append(piece);
				}
			}
			return buffer.toString();
		}
	}

	/**
	 * Split a text using the specified characters. Each character is a separator. The parameter 'trim' is set to
	 * <code>false</code>.
	 *
	 * @param text           The text to split.
	 * @param separatorChars The characters to use as a separator for each text found.
	 * @return each element found on the split operation.
	 * @see #split(String, String, boolean)
	 */
	public static String[] split(final String text, final String separatorChars) {
		return split(text, separatorChars, false);
	}

	/**
	 * Split a text using the specified characters. Each character is a separator.
	 *
	 * @param text           The text to split.
	 * @param separatorChars The characters to use as a separator for each text found.
	 * @param trim           The value if each element should be trimmed.
	 * @return each element found on the split operation.
	 */
	public static String[] split(final String text, final String separatorChars, final boolean trim) {
		if (text == null) {
			return EMPTY_STRING_ARRAY;
		} else {
			// StringTokenizer treats each character of separatorChars as a separator and produces
			// no empty tokens: "a,,b" with "," gives {"a", "b"}.
			final StringTokenizer st = new StringTokenizer(text, separatorChars, false);
			final List<String> values = new ArrayList<>(5);

			while (st.hasMoreElements()) {
				String value = (String) st.nextElement();

				// Trimming happens after tokenizing, so a blank token becomes "" but is still
				// returned.
				if (trim)
					value = value.trim();
				values.add(value);
			}
			return values.toArray(new String[values.size()]);
		}
	}

	/**
	 * Return an string containing the repetition of a character.
	 *
	 * @param ch     The character to repeat.
	 * @param length The number of repetitions of the character.
	 * @return the string with the repeated character.
	 * @throws IllegalArgumentException If the length is lesser or equal to 0.
	 */
	public static String getStringOfChar(final char ch, final int length) {
		// Checking arguments.
		ArgumentUtilities.validateIfGreaterThat(length, 0L, "length");

		return LoggerUtilities.getStringOfChar(ch, length);
	}

	/**
	 * Return an string containing the repetition of a pattern text.
	 *
	 * @param text   The text to repeat.
	 * @param length The number of repetitions of the pattern text.
	 * @return the string with the repeated patterns.
	 * @throws IllegalArgumentException If the length is lesser or equal to 0, or the text is <code>null</code>.
	 */
	public static String getStringOfPattern(final String text, final int length) {
		return getStringOfPattern(text, length, null);
	}

	/**
	 * Return an string containing the repetition of a pattern text separated by another pattern When the pattern count
	 * is reached, the separator is not added at the end of it.
	 *
	 * @param text      The text to repeat.
	 * @param length    The number of repetitions of the pattern text.
	 * @param separator The text used to separate the partial values.
	 * @return the string with the repeated patterns.
	 * @throws IllegalArgumentException If the length is lesser or equal to 0, or the pattern text is <code>null</code>.
	 */
	public static String getStringOfPattern(final String text, final int length, final String separator) {
		// Checking parameters
		ArgumentUtilities.validateIfNotNull(text, "text");
		ArgumentUtilities.validateIfGreaterThat(length, 0L, "length");

		final StringBuilder buffer = new StringBuilder(text.length() * length);
		for (int i = 0; i < length; i++) {
			buffer.append(text);

			// The separator should not be added on the last item
			if (separator != null && i < length - 1) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}

	/**
	 * Translate a wildcard expression to a regular expression.
	 *
	 * @param wildcard The wildcard to translate.
	 * @return A regular expression equivalent to the wildcard.
	 */
	public static String wildcardToRegEx(String wildcard) {
		// Escaping regex characters.
		for (final String pattern : REGEX_ESCAPE_PATTERN) {
			// The backslash is first in REGEX_ESCAPE_PATTERN, so it is escaped before the other
			// entries add backslashes of their own. Those added backslashes are therefore not
			// doubled.
			wildcard = replaceAll(wildcard, pattern, "\\" + pattern);
		}
		wildcard = replaceAll(wildcard, "{", "\\{");
		wildcard = replaceAll(wildcard, "}", "\\}");
		// Replacing the wilcard character.
		wildcard = replaceAll(wildcard, WILDCARD_CHARACTERS[0], ".*");
		wildcard = replaceAll(wildcard, WILDCARD_CHARACTERS[1], ".");

		return wildcard;
	}

	/**
	 * Take a <code>String</code> and split parameters separated by coma (','), and pairs separated by '='. In other
	 * words, it takes a <code>String</code> and return a split and processed map: <i>"a=b,c=d"</i> returning the map
	 * <i>{"a" -> "b", "c" -> d}</i><br> If a parameter has no value, it is set to <code>null</code><br>
	 *
	 * @param values The string to take the parameters.
	 * @return the parameters.
	 */
	public static Map<String, String> parseParameters(final String values) {
		return parseParameters(values, ",", "=");
	}

	/**
	 * Take a {@link String} and split parameters separated by the specified string, and pairs separated by the value
	 * separator. In other words, it takes a {@link String} and return a split and processed map
	 *
	 * @param values         The string to take the parameters.
	 * @param paramSeparator The string used to separate parameters.
	 * @param valueSeparator The string used to separate parameter name from parameter value.
	 * @return the parameters.
	 * @example parseParameters("a=b, c=d", ", ", "=") returns {"a" -> "b", "c" -> d}<br> If a parameter has no value, it
	 * is set to <code>null</code> Example: parseParameters("a=, b", ", ", "=") returns, "a" -> null, b -> null
	 */
	public static Map<String, String> parseParameters(final String values, final String paramSeparator,
													  final String valueSeparator) {
		// Checking parameters.
		if (values == null) {
			return Collections.emptyMap();
		} else {
			// Splitting by paramaters.
			final String[] splits = values.split(paramSeparator);
			final java.util.Map<String, String> parameters = CollectionUtilities.newMap();

			// Processing parameters.
			for (final String split : splits) {
				// Splitting value.
				final String[] params = split.split(valueSeparator);

				// Taking data.
				final String name = params[0];
				String value = null;

				// A value is kept only when the split gives exactly two parts. "a=" gives one part
				// and "a=b=c" gives three, so both map to null. A repeated name keeps the last
				// value.
				if (params.length == 2)
					value = params[1];
				parameters.put(name, value);
			}

			// Returning the map.
			return parameters;
		}
	}

	/**
	 * Get a <em>truncated</em> text at end.
	 *
	 * @param text    The text to truncate.
	 * @param maxSize The maximum size of the resulting text.
	 * @return If the text length is greater that the max size, always is truncated <em>accounting with the final
	 * '...'.</em> To prevent of having really short texts, the maximum amount of space to reserve to add the final dots
	 * is 3, even if the specified size is lesser.
	 */
	public static String getTruncatedAtEnd(final String text, final int maxSize) {
		return getTruncatedAtEnd(text, maxSize, true);
	}

	/**
	 * Get a <em>truncated</em> text at end.
	 *
	 * @param text        The text to truncate.
	 * @param maxSize     The maximum size of the resulting text.
	 * @param shouldDots: <b>true</b> the dots should be appended at the end.
	 * @return If the text length is greater that the max size, always is truncated <em>accounting with the final
	 * '...'.</em> To prevent of having really short texts, the maximum amount of space to reserve to add the final dots
	 * is 3, even if the specified size is lesser.
	 */
	public static String getTruncatedAtEnd(final String text, final int maxSize, final boolean shouldDots) {
		if (text == null) {
			return null;
		}

		if (text.length() > maxSize) {
			if (shouldDots) {
				// With dots, the result is exactly maxSize long when maxSize is at least 3:
				// "abcdefgh" with 5 gives "ab...". Below 3 only "..." is returned.
				return text.substring(0, Math.max(3, maxSize) - 3) + TEXT_IS_TRUNCATED;
			} else {
				// Without dots, a negative maxSize makes substring throw
				// StringIndexOutOfBoundsException.
				return text.substring(0, maxSize);
			}
		} else {
			return text;
		}
	}

	/**
	 * Get a <em>truncated</em> text in the middle.
	 *
	 * @param text    The text to truncate.
	 * @param maxSize The maximum size of the resulting text.
	 * @return If the text length is greater that the max size, always is truncated <em>accounting with the middle
	 * '...'.</em> To prevent of having really short texts, the maximum amount of space to reserve to add the middle dots
	 * is 3, even if the specified size is lesser.
	 */
	public static String getTruncatedInMiddle(final String text, final int maxSize) {
		if (text == null) {
			return null;
		}

		if (text.length() > maxSize) {
			final StringBuilder buffer = new StringBuilder(maxSize + 10);

			final int newSize = (maxSize * 2) / 3;

			final String start = text.substring(0, Math.max(3, newSize) - 3);
			buffer.append(start);
			buffer.append(TEXT_IS_TRUNCATED);

			final String end = text.substring(text.length() - (maxSize - newSize));
			buffer.append(end);

			return buffer.toString();
		} else {
			return text;
		}
	}

	/**
	 * Null text returns null. The capacity allows about one escape per five characters before the
	 * builder has to grow.
	 */
	public static String escapeString(final String text, final char[] chars, final char escapeChar) {
		if (text == null) {
			return null;
		}

		final int length = text.length();
		final StringBuilder builder = new StringBuilder((int) (length * 1.2));
		escapeString(builder, text, chars, escapeChar);

		return builder.toString();
	}

	/**
	 * Appends to the given builder without clearing it, so callers can accumulate several texts.
	 */
	public static void escapeString(final StringBuilder builder, final String text, final char[] chars, final char escapeChar) {
		if (text == null) {
			return;
		}

		final int length = text.length();
		for (int i = 0; i < length; i++) {
			final char ch = text.charAt(i);
			// Each character listed in chars gets escapeChar before it. escapeChar itself is
			// escaped only if it also appears in chars.
			if (existsInArray(chars, ch)) {
				builder.append(escapeChar);
			}

			builder.append(ch);
		}
	}

	/**
	 * Comparison calls text.equals, so a null text throws NullPointerException while null array
	 * items are simply skipped.
	 */
	public static boolean existsInArray(final String[] array, final String text) {
		for (final String string : array) {
			if (text.equals(string)) {
				return true;
			}
		}

		return false;
	}

	public static boolean existsInArray(final char[] array, final char ch) {
		for (final char item : array) {
			if (item == ch) {
				return true;
			}
		}

		return false;
	}

	public static String getLimitedAtEnd(final String text, final int maxSize, final boolean shouldDots) {
		if (text == null) {
			return null;
		}
		if (text.length() > maxSize) {
			if (shouldDots) {
				return text.substring(0, Math.max(3, maxSize) - 3) + TEXT_IS_TRUNCATED;
			} else {
				return text.substring(0, maxSize);
			}
		} else {
			return text;
		}
	}

	public static String getLimitedAtBeginnig(final String text, final int maxSize, final boolean shouldDots) {
		if (text == null) {
			return null;
		}
		if (text.length() > maxSize) {
			if (shouldDots) {
				// With dots, the last maxSize characters are kept and the dots are not counted:
				// "abcdefgh" with 5 gives "...defgh".
				return TEXT_IS_TRUNCATED + text.substring(Math.max(0, text.length() - maxSize), text.length());
			} else {
				return text.substring(text.length() - maxSize);
			}
		} else {
			return text;
		}
	}

	public static String getLimitedInMiddle(final String text, final int maxSize) {
		if (text == null) {
			return null;
		}
		if (text.length() > maxSize) {
			final StringBuilder buffer = new StringBuilder(maxSize + 10);

			final int newSize = (maxSize * 2) / 3;

			final String start = text.substring(0, Math.max(3, newSize) - 3);
			buffer.append(start);
			buffer.append(TEXT_IS_TRUNCATED);

			final String end = text.substring(text.length() - (maxSize - newSize));
			buffer.append(end);

			return buffer.toString();
		} else {
			return text;
		}
	}

	/**
	 * Returns the hexadecimal string of a character.
	 *
	 * @param ch The character to transform.
	 * @return the hexadecimal string.
	 */
	public static String toHexString(final char ch) {
		// No zero padding is added: '\n' gives "A" and ' ' gives "20".
		return Integer.toHexString(ch).toUpperCase();
	}

	/***********************************************************************************************
	 **************************************** INNER METHODS ***********************************
	 **********************************************************************************************/
	/**
	 * Return the character representation of the first four bits of an int value.
	 *
	 * @param nibble The value to get the first four bits.
	 * @return The resulting hexa char.
	 */
	private static char toHex(final int nibble) {
		// Masking keeps the index within 0..15 for any int argument.
		return HEXA_CHARS[nibble & 0xF];
	}

	/**
	 * Get a single byte decimal representation from a hexadecimal char.
	 *
	 * @param ch The character to transform.
	 * @return the byte.
	 */
	private static int hexaToDecimal(char ch) {
		ch = Character.toUpperCase(ch);
		// Uppercasing first lets 'a'-'f' map like 'A'-'F': 'c' gives 12 and '7' gives 7.
		return ch >= 'A' ? (byte) (ch - 'A' + 10) : (byte) (ch - '0');
	}

	/**
	 * Context used to manage the values of each variable.
	 */
	public interface VariableContext {
		/**
		 * Returning null removes the variable's token from the output.
		 */
		String getValue(String variable);
	}
}
