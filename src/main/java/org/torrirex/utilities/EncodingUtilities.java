package org.torrirex.utilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Advanced encoding utilities. This class provides utilities to handle with
 * encoding processes, as creating readers and writers for streams, converting
 * strings to bytes and encode/decode URLs/URIs.
 */
public final class EncodingUtilities {

    /**
     * UTF-8 character set.
     */
    public static final String UTF8_CHARACTER_SET = "UTF-8";

    /**
     * Latin-1 character set.
     */
    public static final String LATIN1_CHARACTER_SET = "ISO-8859-1";

    /**
     * This method returns a <code>Writer</code> using the UTF-8 as
     * character set.
     * 
     * @param out
     *            is the <code>OutputStream</code> to create its writer.
     * @see #getWriter(OutputStream, String)
     * @see #getReader(InputStream)
     * @return the new <code>Writer</code> using UTF-8 as character set.
     */
    public static Writer getWriter(OutputStream out) {

        ArgumentUtilities.validateIfNotNull(out, "out");

        // The catch clauses name java.io.UnsupportedEncodingException in full because the simple
        // name in this file refers to the nested runtime exception declared below.
        try {
            // The returned writer wraps the caller's stream, so closing the writer also closes
            // that stream.
            return new OutputStreamWriter(out, UTF8_CHARACTER_SET);
        } catch (java.io.UnsupportedEncodingException e) {
            // This call always throws, so the following return is never reached; it exists only
            // because the compiler cannot see that the helper never returns normally.
            throwUnsupportedEncoding(UTF8_CHARACTER_SET, e);
            return null;
        }

    }

    /**
     * This method returns a <code>Writer</code> using a specific
     * character set.
     * 
     * @param out
     *            is the <code>OutputStream</code> to create its writer.
     * @param encoding
     *            is the character set to use.
     * @see #getWriter(OutputStream)
     * @see #getReader(InputStream, String)
     * @return the new <code>Writer</code> using the given character set.
     */
    public static Writer getWriter(OutputStream out, String encoding) {

        ArgumentUtilities.validateIfNotNull(out, "out");
        ArgumentUtilities.validateIfNotNull(encoding, "encoding");

        try {
            return new OutputStreamWriter(out, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(encoding, e);
            return null;
        }

    }

    /**
     * This method returns a <code>Reader</code> using the UTF-8 as
     * character set.
     * 
     * @param is
     *            is the <code>InputStream</code> to read.
     * @see #getReader(InputStream, String)
     * @return the new <code>Reader</code> using UTF-8 as character set.
     */
    public static Reader getReader(InputStream is) {

        ArgumentUtilities.validateIfNotNull(is, "is");

        try {
            return new InputStreamReader(is, UTF8_CHARACTER_SET);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(UTF8_CHARACTER_SET, e);
            return null;
        }

    }

    /**
     * This method returns a <code>Reader</code> using a specific
     * character set.
     * 
     * @param is
     *            is the <code>InputStream</code> to read.
     * @param encoding
     *            is the character set to use.
     * @see #getReader(InputStream)
     * @see #getWriter(OutputStream, String)
     * @return the new <code>Reader</code> using the given character set.
     */
    public static Reader getReader(InputStream is, String encoding) {

        ArgumentUtilities.validateIfNotNull(is, "is");
        ArgumentUtilities.validateIfNotNull(encoding, "encoding");

        try {
            return new InputStreamReader(is, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(encoding, e);
            return null;
        }

    }

    /**
     * This method URL encodes a string in UTF-8.
     * 
     * @param value
     *            is the string to encode.
     * @see #decode(String)
     * @see #encode(String, String)
     * @see URLEncoder#encode(String, String)
     * @return the encoded string.
     */
    public static String encode(String value) {

        ArgumentUtilities.validateIfNotNull(value, "value");

        try {
            // Spaces become "+" and reserved characters become percent escapes of their UTF-8
            // bytes, so "a b&é" encodes to "a+b%26%C3%A9".
            return URLEncoder.encode(value, UTF8_CHARACTER_SET);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(UTF8_CHARACTER_SET, e);
            return null;
        }

    }

    /**
     * This method URL decodes a string in UTF-8.
     * 
     * @param value
     *            is the string to decode.
     * @see #encode(String)
     * @see #decode(String, String)
     * @see URLDecoder#decode(String, String)
     * @return the decoded string.
     */
    public static String decode(String value) {

        ArgumentUtilities.validateIfNotNull(value, "value");

        try {
            // A "+" decodes to a space, so this is the inverse of encode(String) but not of
            // URI-style percent encoding.
            return URLDecoder.decode(value, UTF8_CHARACTER_SET);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(UTF8_CHARACTER_SET, e);
            return null;
        }

    }

    /**
     * This method URL encode a string in a specific character set.
     * 
     * @param value
     *            is the string to encode.
     * @param encoding
     *            is the character set name to encode.
     * @see #encode(String)
     * @see #decode(String, String)
     * @see URLEncoder#encode(String, String)
     * @return the encoded string.
     */
    public static String encode(String value, String encoding) {

        ArgumentUtilities.validateIfNotNull(value, "value");
        ArgumentUtilities.validateIfNotNull(encoding, "encoding");

        try {
            return URLEncoder.encode(value, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(encoding, e);
        } catch (Exception e) {
            throwUnsupportedEncoding(encoding, e);
        }

        // Reached only syntactically, since both catch branches always throw.
        return null;
    }

    /**
     * This method URL decode a string in a specific character set.
     * 
     * @param value
     *            is the string to decode.
     * @param encoding
     *            is the character set name to decode.
     * @see #decode(String)
     * @see #encode(String, String)
     * @see URLDecoder#decode(String, String)
     * @return the decoded string.
     */
    public static String decode(String value, String encoding) {

        ArgumentUtilities.validateIfNotNull(value, "value");
        ArgumentUtilities.validateIfNotNull(encoding, "encoding");

        try {
            return URLDecoder.decode(value, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(encoding, e);
        }

        return null;
    }

    /**
     * This method get a string as bytes in UTF-8.
     * 
     * @param value
     *            is the string to get as a byte array.
     * @return a byte array representation of the string in UTF-8.
     */
    public static byte[] getStringAsBytes(String value) {

        ArgumentUtilities.validateIfNotNull(value, "value");

        try {
            // Characters outside ASCII take several bytes here, so "é" yields 2 bytes and the
            // array can be longer than value.length().
            return value.getBytes(UTF8_CHARACTER_SET);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(UTF8_CHARACTER_SET, e);
            return null;
        }

    }

    /**
     * This method get a string as bytes in a specific character set.
     * 
     * @param value
     *            is the string to get as a byte array.
     * @param encoding
     *            is the character set name to use in the convertion.
     * @return a byte array representation of the string in a specific
     *         character set.
     */
    public static byte[] getStringAsBytes(String value, String encoding) {

        ArgumentUtilities.validateIfNotNull(value, "value");

        try {
            // Unlike the other two-argument methods, encoding is not checked before use here.
            return value.getBytes(encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throwUnsupportedEncoding(encoding, e);
            return null;
        }
    }

    /**
     * This method throws an UnsupportedEncoding exception. This methods is used
     * because the methods of this class throws the exception but return a
     * value.
     * 
     * @param encoding
     *            is the encoding tried and that not supported.
     * @param e
     *            is the cause exception of the throwed exception.
     */
    private static void throwUnsupportedEncoding(String encoding, Exception e) {
        // The exception is unchecked, so the public methods can fail on an unsupported charset
        // without declaring a checked exception. The original exception is kept as the cause.
        throw new UnsupportedEncodingException("Unsuported encoding : "
                + encoding, e);
    }

    /**
     * This is an <code>UnsupportedEncodingException</code> used by this class.
     * All methods in this class that throws an <code>UnsupportedEncodingException</code> 
     * throw this
     * exception.
     */
    public static class UnsupportedEncodingException extends RuntimeException {

        /**
         * Creates a new instance of <code>UnsupportedEncodingException</code>
         * without detail message.
         */
        public UnsupportedEncodingException() {
        }

        /**
         * Constructs an instance of <code>UnsupportedEncodingException</code>
         * with the specified detail message.
         * 
         * @param msg
         *            the detail message.
         */
        public UnsupportedEncodingException(String msg) {
            super(msg);
        }

        /**
         * Creates a new instance of <code>UnsupportedEncodingException</code>
         * with the message detail and exception cause.
         * 
         * @param msg
         *            is the detail message.
         * @param cause
         *            is the subjacent exception cause.
         */
        public UnsupportedEncodingException(String msg, Throwable cause) {
            super(msg, cause);
        }

        /**
         * Creates a new instance of <code>UnsupportedEncodingException</code>
         * with the exception cause.
         * 
         * @param cause
         *            is the subjacent exception cause.
         */
        public UnsupportedEncodingException(Throwable cause) {
            super(cause);
        }

    }

}
