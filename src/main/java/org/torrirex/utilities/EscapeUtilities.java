package org.torrirex.utilities;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.torrirex.exception.ExceptionUtilities;

/**
 * This class provides access to easily escape strings for suitable usage in
 * other language like Java and JavaScript.
 */
public class EscapeUtilities {

    /**
     * <code>EscapeFactory</code> which will be used to escape strings in this
     * class.
     */
    private static EscapeFactory escapeFactory = new DefaultEscapeFactory();

    public static EscapeFactory getEscapeFactory() {
        if(escapeFactory == null) {
            throw new IllegalStateException("There is no EscapeFactory");
        }
        return escapeFactory;
    }

    public static void setEscapeFactory(EscapeFactory escapeFactory) {
        EscapeUtilities.escapeFactory = escapeFactory;
    }

    /**
     * Escapes the characters in a <code>String</code> using Java String rules.
     * <p>
     * Deals correctly with quotes and control-chars (tab, backslash, cr, ff,
     * etc.)
     * </p>
     * <p>
     * So a tab becomes the characters <code>'\\'</code> and <code>'t'</code>.
     * </p>
     * <p>
     * The only difference between Java strings and JavaScript strings is that in
     * JavaScript, a single quote must be escaped.
     * </p>
     * <p>
     * Example:
     * 
     * <pre>
     * input string: He didn't say, &quot;Stop!&quot;
     * output string: He didn't say, \&quot;Stop!\&quot;
     * </pre>
     * 
     * </p>
     * 
     * @param str
     *            String to escape values in, may be null
     * @return String with escaped values, <code>null</code> if null string
     *         input
     * @see #escapeJavaScript(String)
     */
    public static String escapeJava(String str) {
        if (str == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(str.length() * 2);
            getEscapeFactory().escapeJavaStyleString(writer, str, false);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new IllegalStateException(ioe);
        }
    }

    /**
     * Escapes the characters in a <code>String</code> using JavaScript String
     * rules.
     * <p>
     * Deals correctly with quotes and control-chars (tab, backslash, cr, ff,
     * etc.)
     * </p>
     * <p>
     * So a tab becomes the characters <code>'\\'</code> and <code>'t'</code>.
     * </p>
     * <p>
     * The only difference between Java strings and JavaScript strings is that in
     * JavaScript, a single quote must be escaped.
     * </p>
     * <p>
     * Example:
     * 
     * <pre>
     * input string: He didn't say, &quot;Stop!&quot;
     * output string: He didn\'t say, \&quot;Stop!\&quot;
     * </pre>
     * 
     * </p>
     * 
     * @param str
     *            String to escape values in, may be null
     * @return String with escaped values, <code>null</code> if null string
     *         input
     * @see #escapeJava(String)
     */
    public static String escapeJavaScript(String str) {
        if (str == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(str.length() * 2);
            getEscapeFactory().escapeJavaStyleString(writer, str, true);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new IllegalStateException(ioe);
        }
    }

    /**
     * <p>
     * Escapes the characters in the <code>String</code> passed using HTML
     * entities.
     * </p>
     * 
     * @param value
     *            String to escape values in, may be null
     * @return String with escaped values, <code>null</code> if null string
     *         input
     * @see #escapeXml(String)
     */
    public static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(value.length() * 2);
            getEscapeFactory().escapeHtml(writer, value);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new IllegalStateException(ioe);
        }
    }

    /**
     * <p>
     * Escapes the characters in the <code>String</code> passed using XML
     * entities.
     * </p>
     * 
     * @param value
     *            String to escape values in, may be null
     * @return String with escaped values, <code>null</code> if null string
     *         input
     * @see #escapeHtml(String)
     */
    public static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(value.length() * 2);
            getEscapeFactory().escapeXml(writer, value);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new IllegalStateException(ioe);
        }
    }

    public static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return getEscapeFactory().escapeSql(value);
    }

    public static String safeDOMId(String value) {
        if (value == null) {
            return null;
        }
        return getEscapeFactory().safeDOMId(value);
    }

    public static String safeCSSSelector(String value) {
        if (value == null) {
            return null;
        }
        return getEscapeFactory().safeCSSSelector(value);
    }

    public static String safeJavaScriptVariable(String value) {
        if (value == null) {
            return null;
        }
        return getEscapeFactory().safeJavaScriptVariable(value);
    }

    /**
     * <p>
     * <code>EscapeUtilities</code> instances should NOT be constructed in
     * standard programming.
     * </p>
     * <p>
     * Instead, the class should be used as:
     * 
     * <pre>
     * EscapeUtilities.escapeJava(&quot;bar&quot;);
     * </pre>
     * 
     * </p>
     */
    public EscapeUtilities() {
        super();
    }

    /**
     * This <code>EscapeFactory</code> is the default implementation to escape
     * values.
     */
    public static class DefaultEscapeFactory implements EscapeFactory {

        /**
         * <p>
         * Worker method for the {@link EscapeUtilities#escapeJava(String)} and
         * {@link EscapeUtilities#escapeJavaScript(String)} methods.
         * </p>
         * 
         * @param out
         *            write to receieve the escaped string
         * @param str
         *            String to escape values in, may be null
         * @param escapeSingleQuote
         *            escapes single quotes if <code>true</code>
         * @throws IOException
         *             if an IOException occurs
         */
        public void escapeJavaStyleString(Writer out, String str,
                boolean escapeSingleQuote) throws IOException {
            if (out == null) {
                throw new IllegalArgumentException(
                        "The Writer must not be null");
            }
            if (str == null) {
                return;
            }
            int sz;
            sz = str.length();
            for (int i = 0; i < sz; i++) {
                char ch = str.charAt(i);

                // handle unicode
                if (ch > 0xfff) {
                    out.write("\\u" + StringUtilities.toHexString(ch));
                } else if (ch > 0xff) {
                    out.write("\\u0" + StringUtilities.toHexString(ch));
                } else if (ch > 0x7f) {
                    out.write("\\u00" + StringUtilities.toHexString(ch));
                } else if (ch < 32) {
                    switch (ch) {
                    case '\b':
                        out.write('\\');
                        out.write('b');
                        break;
                    case '\n':
                        out.write('\\');
                        out.write('n');
                        break;
                    case '\t':
                        out.write('\\');
                        out.write('t');
                        break;
                    case '\f':
                        out.write('\\');
                        out.write('f');
                        break;
                    case '\r':
                        out.write('\\');
                        out.write('r');
                        break;
                    default:
                        if (ch > 0xf) {
                            out.write("\\u00" + StringUtilities.toHexString(ch));
                        } else {
                            out.write("\\u000" + StringUtilities.toHexString(ch));
                        }
                        break;
                    }
                } else {
                    switch (ch) {
                    case '\'':
                        if (escapeSingleQuote) {
                            out.write('\\');
                        }
                        out.write('\'');
                        break;
                    case '"':
                        out.write('\\');
                        out.write('"');
                        break;
                    case '\\':
                        out.write('\\');
                        out.write('\\');
                        break;
                    default:
                        out.write(ch);
                        break;
                    }
                }
            }
        }

        public void escapeHtml(Writer writer, String value) throws IOException {
            ExceptionUtilities.throwUnsupportedOperation();
        }

        public void escapeXml(Writer writer, String value) throws IOException {
            ExceptionUtilities.throwUnsupportedOperation();
        }

        public String escapeSql(String value) {
            ArgumentUtilities.validateIfNotNull(value, "value");
            return StringUtilities.replaceAll(value, "'", "''");
        }

        public String safeDOMId(String value) {
            ArgumentUtilities.validateIfNotNull(value, "value");
            value = value.replaceAll("[/\\*?|:;\\._]", "_");
            return value;
        }

        public String safeJavaScriptVariable(String value) {
            ArgumentUtilities.validateIfNotNull(value, "value");
            value = value.replaceAll("[/\\*?|:;\\._]", "_");
            return value;
        }

        public String safeCSSSelector(String value) {
            ArgumentUtilities.validateIfNotNull(value, "value");
            value = value.replaceAll("[/\\*?|:;\\._]", "_");
            return value;
        }

    }

    public static interface EscapeFactory {
        public void escapeJavaStyleString(Writer out, String str,
                boolean escapeSingleQuote) throws IOException;

        public void escapeHtml(Writer writer, String value) throws IOException;

        public void escapeXml(Writer writer, String value) throws IOException;

        public String escapeSql(String value);

        public String safeDOMId(String value);

        public String safeJavaScriptVariable(String value);

        public String safeCSSSelector(String value);

    }

}
