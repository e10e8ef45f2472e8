package org.torrirex.dependency;

import java.util.Locale;
import java.util.StringTokenizer;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * Version implementation.
 */
public class Version {
    static Logger LOGGER = LoggerFactory.getLogger(Version.class);

    public static final Version DEFAULT = parse("1.0");
    public static final Version MIN = parse("0.0.0");

    private int major;
    private int minor;
    private int patch;
    private String value;
    public static final char SEPARATOR = '.';

    /**
     * Returns the version fragment value, ignores suffix like "1rc2" = 1.
     *
     * @param versionFragment version (often major, minor or patch)
     * @return the version fragment value, ignores suffix like "1rc2" = 1
     */
    private static int parseVersionFragment(String versionFragment) {
        // Leading non-digits are skipped and the first digit run is kept: "1rc2" gives 1, "rc12b"
        // gives 12. No digits at all, or a run too large for int, gives 0.
        try {
            StringBuilder buffer = new StringBuilder();
            int index = 0;
            int length = versionFragment.length();
            while (index < length) {
                char c = versionFragment.charAt(index);
                if (Character.isDigit(c)) {
                    break;
                }
                index++;
            }
            while (index < length) {
                char c = versionFragment.charAt(index++);
                if (Character.isDigit(c)) {
                    buffer.append(c);
                }
                else {
                    break;
                }
            }
            return Integer.parseInt(buffer.toString());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses a version value.
     *
     * @param version version value (ex: "1.2.3")
     * @return parsed version
     */
    public static Version parse(String version) {
        ArgumentUtilities.validateIfNotNull(version, "version");
        int major = 0;
        int minor = 0;
        int patch = 0;
        if (StringUtilities.isNotEmpty(version)) {
            StringTokenizer st = new StringTokenizer(version, ".", false);
            if (st.hasMoreTokens()) {
                String value = st.nextToken();
                major = parseVersionFragment(value);
                if (st.hasMoreTokens()) {
                    value = st.nextToken();
                    minor = parseVersionFragment(value);
                    if (st.hasMoreTokens()) {
                        value = st.nextToken();
                        patch = parseVersionFragment(value);
                    }
                }
            }
        }
        // The original text is kept; equality and hashing use it rather than the parsed numbers.
        return new Version(major, minor, patch, version);
    }

    /**
     * Returns the minimal version.
     *
     * @param version1 version 1
     * @param version2 version 2
     * @return the minimal version
     */
    public static Version min(Version version1, Version version2) {
        // When neither version is greater or equal, version1 is returned, e.g. "1.0" and "1.0.0"
        // have equal numbers but different text.
        if (version1.isGreaterOrEqualTo(version2)) {
            return version2;
        }
        return version1;
    }

    /**
     * Creates a new version.
     *
     * @param major major version value
     * @param minor minor version value
     * @param build build version value
     * @param value version value
     */
    private Version(int major, int minor, int build, String value) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = build;
        this.value = value;
    }

    /**
     * Returns version build value.
     *
     * @return version build value
     */
    public int getPatch() {
        return patch;
    }

    /**
     * Returns major version value.
     *
     * @return major version value
     */
    public int getMajor() {
        return major;
    }

    /**
     * Returns minor version value.
     *
     * @return minor version value
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Returns version value.
     *
     * @return version value
     */
    public String getValue() {
        return value;
    }

    /**
     * Checks if version is greater or equal to another version.
     *
     * @param other other version
     * @return TRUE if the version is greater or equal to another version
     */
    public boolean isGreaterOrEqualTo(Version other) {
        ArgumentUtilities.validateIfNotNull(other, "other");
        if (this.major > other.major) {
            return true;
        }
        if (this.major == other.major && this.minor > other.minor) {
            return true;
        }
        if (this.major == other.major && this.minor == other.minor && this.patch > other.patch) {
            return true;
        }
        // Equal numbers count only when the texts also match ignoring case. So "1.0" and "1.0.0"
        // are each not greater than or equal to the other.
        return (this.major == other.major && this.minor == other.minor && this.patch == other.patch && this.value.equalsIgnoreCase(other.value));
    }

	/**
	 * Checks if this version is a minor (fixes) version of another version.
	 *
	 * @param other other version
	 * @return TRUE if version is a minor (fixes) version of another version
	 */
    public boolean isCompatibleWith(Version other) {
        ArgumentUtilities.validateIfNotNull(other, "other");
        // Same major and not older, e.g. 1.3.0 is compatible with 1.2.5, while 2.0.0 is not
        // compatible with 1.9.0.
        if (major != other.major) {
			return false;
		}
        if (this.minor < other.minor) {
			return false;
		}
        if (this.minor > other.minor) {
            return true;
        }
        return this.patch >= other.patch;
    }

	/**
	 * Checks if this version has the same major and minor values and a patch at least equal to another version.
	 *
	 * @param other other version
	 * @return TRUE if version is a patch (fixes) version of another version
	 */
	public boolean isEquivalentTo(Version other) {
		ArgumentUtilities.validateIfNotNull(other, "other");
		// Stricter than isCompatibleWith because minor must also match, e.g. 1.2.7 is equivalent
		// to 1.2.5 but 1.3.0 is not.
		if (major != other.major) {
			return false;
		}
		if (minor != other.minor) {
			return false;
		}
		return patch >= other.patch;
	}

    @Override
    public int hashCode() {
        return value.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }
        Version other = (Version)obj;
        // Compares only the original text ignoring case, so "1.0" and "1.0.0" are not equal.
        return this.value.equalsIgnoreCase(other.value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32);
        // Shows the parsed numbers and then the original text, e.g. "1rc2" prints as "1.0.0
        // (1rc2)".
        builder.append(this.major).append('.').append(this.minor).append('.').append(this.patch);
        builder.append(" (").append(value).append(")");
        return builder.toString();
    }
}
