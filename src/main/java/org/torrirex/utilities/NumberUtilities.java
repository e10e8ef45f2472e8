/*
 * Formats and parses numbers and byte sizes in the locale returned by LocaleUtilities.getLocale.
 * format turns an object into a Number through toNumber, which parses strings with the same
 * NumberFormat that getNumberFormat builds for the chosen FormatType, and then formats that
 * number. parseBytes and parsePercentage scan free text into a number plus a unit.
 * getBytesAsString goes the other way, picking the largest binary unit not above the value.
 * Formats are built per call from the current thread's locale, so output follows whatever locale
 * the calling thread has set.
 */
package org.torrirex.utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberUtilities {

    public enum FormatType {

        NUMBER, CURRENCY, PERCENT, INTEGER
    }

    /**
     * Markers returned by format instead of a number: NULL for a null input, ERROR when the text
     * cannot be parsed.
     */
    public static final String NULL = "#null"; //$NON-NLS-1$
    public static final String ERROR = "#error"; //$NON-NLS-1$

    /**
     * Binary units, each 1024 times the previous; getBytesAsString and parseBytes use the same
     * factors.
     */
    public static final long KB = 1024L;
    public static final long MB = KB * 1024L;
    public static final long GB = MB * 1024L;
    public static final long TB = GB * 1024L;

    public static final String B_STR = " B";
    public static final String KB_STR = " KB";
    public static final String MB_STR = " MB";
    public static final String GB_STR = " GB";
    public static final String TB_STR = " TB";

    public static long SIZE_MIN = 20;
    public static long SIZE_MAX = TB * 50L;
    
    /**
     * Ascending ladder of byte sizes from SIZE_MIN to SIZE_MAX. The array is filled when the class
     * initialises, so assigning SIZE_MIN or SIZE_MAX later does not change its first or last
     * entry.
     */
    public static long[] SIZES = { SIZE_MIN, 50L, 100L, 200L, 500L, 1024L, 2048L, 5 * 1024L, 10 * 1024L, 20 * 1024L,
            50 * 1024L, 100 * 1024L, 200 * 1024L, 500 * 1024L, MB, MB * 2L, MB * 5L, MB * 10L, MB * 20L, MB * 50L,
            MB * 100L, MB * 200L, MB * 500L, GB, GB * 2L, GB * 5L, GB * 10L, GB * 20L, GB * 50L, GB * 100L, GB * 200L,
            GB * 500L, TB, TB * 2L, TB * 5L, TB * 10L, TB * 20L, SIZE_MAX };

    private NumberUtilities() {
    }

    public static String format(Object obj, String type) {
        return format(obj, getFormatType(type));
    }

    /**
     * A Number passes straight through, while any other non-null object is parsed from its
     * String.valueOf text. For example, "1,234.5" as NUMBER in an English locale parses to 1234.5
     * and is formatted back as "1,234.5".
     */
    public static String format(Object obj, FormatType type) {
        if (obj == null) {
            return NULL;
        }
        Number number = null;
        try {
            number = NumberUtilities.toNumber(obj, type);
        } catch (ParseException e) {
            return ERROR;
        }
        NumberFormat nf = getNumberFormat(type);
        if (number != null && nf != null) {
            return nf.format(number);
        }
        return null;
    }

    /**
     * A new NumberFormat is built on each call, so callers may change it freely. PERCENT
     * multiplies by 100 when formatting, so 0.256 becomes "25.60%".
     */
    public static NumberFormat getNumberFormat(FormatType type) {
        Locale locale = LocaleUtilities.getLocale();
        NumberFormat nf;
        switch (type) {
            case NUMBER:
                nf = NumberFormat.getNumberInstance(locale);
                break;
            case CURRENCY:
                nf = NumberFormat.getCurrencyInstance(locale);
                break;
            case PERCENT:
                nf = NumberFormat.getPercentInstance(locale);
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2); // FIXME: Always 2 decimals, is this ok or should be configurable
                break;
            case INTEGER:
                // INTEGER drops fractional digits: formatting 12.7 gives "13" through the default
                // half-even rounding, and parsing "12.7" stops at the separator and yields 12.
                DecimalFormat format = ((DecimalFormat) NumberFormat.getNumberInstance(locale));
                format.setMaximumFractionDigits(0);
                format.setDecimalSeparatorAlwaysShown(false);
                format.setParseIntegerOnly(true);
                nf = format;
                break;
            default:
                return (NumberFormat) ArgumentUtilities.unhandledEnum(type, "type"); //$NON-NLS-1$
        }
        return nf;
    }

    private static FormatType getFormatType(String format) {
        ArgumentUtilities.validateIfNotNull(format, "format"); //$NON-NLS-1$
        // Names are matched case-insensitively using the root locale, so "percent" selects
        // PERCENT; an unknown name makes valueOf throw IllegalArgumentException.
        return FormatType.valueOf(format.toUpperCase(Locale.ROOT));
    }

    public static Number toNumber(Object obj, FormatType format) throws ParseException {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        NumberFormat parser = getNumberFormat(format);
        // NumberFormat.parse reads from the start of the text and ignores trailing characters,
        // throwing ParseException only when nothing at the start parses.
        return parser.parse(String.valueOf(obj));
    }

    /**
     * Whitespace is skipped and digits and dots collect into the number until the first other
     * character; letters after that form the unit, and digits after the unit are dropped. For
     * example, "1.5 MB" gives 1.5 and "mb", so the result is 1.5 × 1048576 = 1572864. Text that
     * StringUtilities.isEmpty accepts returns defaultValue without parsing.
     */
    public static long parseBytes(String value, long defaultValue) {
        if (StringUtilities.isEmpty(value)) {
            return defaultValue;
        }

        StringBuilder numberBuffer = new StringBuilder(20);
        StringBuilder scaleBuffer = new StringBuilder(20);
        boolean isScale = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (!isScale && (Character.isDigit(c) || c == '.')) {
                numberBuffer.append(c);
            } else if (Character.isLetter(c)) {
                isScale = true;
                scaleBuffer.append(c);
            } else {
                isScale = true;
            }
        }
        // Double.parseDouble throws NumberFormatException when no digits precede the unit, for
        // example "kb".
        double sizeValue = Double.parseDouble(numberBuffer.toString());
        String scale = scaleBuffer.toString().toLowerCase();
        // Units are compared after lower-casing. The long cast truncates any fraction, so "1.9"
        // with no unit gives 1.
        if (StringUtilities.isEmpty(scale) || "b".equals(scale) || "bytes".equals(scale)) { //$NON-NLS-1$ //$NON-NLS-2$
            return (long) sizeValue;
        } else if ("k".equals(scale) || "kb".equals(scale)) { //$NON-NLS-1$ //$NON-NLS-2$
            return (long) (sizeValue * 1024F);
        } else if ("m".equals(scale) || "mb".equals(scale)) { //$NON-NLS-1$ //$NON-NLS-2$
            return (long) (sizeValue * 1024F * 1024F);
        } else if ("g".equals(scale) || "gb".equals(scale)) { //$NON-NLS-1$ //$NON-NLS-2$
            return (long) (sizeValue * 1024F * 1024F * 1024F);
        } else {
            throw new IllegalArgumentException("Unknow size measurement scale : " + scale); //$NON-NLS-1$ 
        }
    }

    public static String getBytesAsString(Long size) {
        if (size == null) {
            return getBytesAsString(0);
        }
        return getBytesAsString(size.longValue());
    }

    public static String getBytesAsString(long size) {
        StringBuilder buffer = new StringBuilder();
        getBytesAsString(buffer, size, false);
        return buffer.toString();
    }

    public static void getBytesAsString(StringBuilder buffer, long size) {
        getBytesAsString(buffer, size, false);
    }
    
    /**
     * Picks the largest unit not above the size. With the "##0.00" pattern 1536 becomes "1.50 KB",
     * while asInteger uses the locale's integer format, which rounds the same value to "2 KB".
     * Sizes below 1024, including negatives other than -1, are printed as raw bytes.
     */
    public static void getBytesAsString(StringBuilder buffer, long size, boolean asInteger) {
        NumberFormat numberFormat;
        if (asInteger) {
            numberFormat = NumberFormat.getIntegerInstance(LocaleUtilities.getLocale());
        } else {
            numberFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(LocaleUtilities.getLocale())); //$NON-NLS-1$
        }

        // -1 is reserved as the marker for no limit.
        if (size == -1) { // Unlimited
            buffer.append("Unlimited"); //$NON-NLS-1$
        } else if (size < KB) {
            buffer.append(size).append(B_STR);
        } else if (size < MB) {
            float kb = size / 1024F;
            buffer.append(numberFormat.format(kb)).append(KB_STR);
        } else if (size < GB) {
            float mb = size / (1024F * 1024F);
            buffer.append(numberFormat.format(mb)).append(MB_STR);
        } else if (size < TB) {
            float mb = size / (1024F * 1024F * 1024F);
            buffer.append(numberFormat.format(mb)).append(GB_STR);
        } else {
            float gb = size / ((float) (1024L * 1024L * 1024L * 1024L));
            buffer.append(numberFormat.format(gb)).append(TB_STR);
        }
    }

    /**
     * Returns a value in percent units. A bare number is read as a fraction and scaled, so "0.25"
     * gives 25, while a trailing percent sign keeps the number as it is, so "25%" gives 25. Any
     * letters in the unit make it throw IllegalArgumentException.
     */
    public static float parsePercentage(String value, float defaultValue) {
        if (StringUtilities.isEmpty(value)) {
            return defaultValue;
        }
        StringBuilder numberBuffer = new StringBuilder(20);
        StringBuilder scaleBuffer = new StringBuilder(20);
        boolean isScale = false;

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (!isScale && (Character.isDigit(c) || c == '.')) {
                numberBuffer.append(c);
            } else if (Character.isLetter(c) || c == '%') {
                isScale = true;
                scaleBuffer.append(c);
            } else {
                isScale = true;
            }
        }
        float result = Float.parseFloat(numberBuffer.toString());
        String scale = scaleBuffer.toString().toLowerCase();
        if (StringUtilities.isEmpty(scale)) {
            return result * 100F;
        } else if ("%".equals(scale)) { //$NON-NLS-1$
            return result;
        } else {
            throw new IllegalArgumentException("Unknown measurement scale : " + scale); //$NON-NLS-1$ 
        }
    }
}
