package org.torrirex.utilities;

import java.io.File;

/**
 * Utility class for the platform the JVM runs on: operating system and standard folders.
 */
public final class PlatformUtilities {

	/**
	 * Lower-cased "os.name" system property, read once at class load.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	/**
	 * True on a Unix other than macOS (Linux, Solaris, the BSDs...): neither Windows nor Mac.
	 */
	public static final boolean IS_GENERIC_UNIX = !OS_NAME.startsWith("windows")
			&& !OS_NAME.startsWith("mac");

	private PlatformUtilities() {
	}

	/**
	 * Returns the user home folder ("user.home" system property).
	 * 
	 * @return the home folder
	 */
	public static File getHomeFolder() {
		return new File(System.getProperty("user.home"));
	}

	/**
	 * Returns the folder the JVM was started in ("user.dir" system property).
	 * 
	 * @return the working folder
	 */
	public static File getWorkingFolder() {
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * Returns the system temporary folder ("java.io.tmpdir" system property).
	 * 
	 * @return the temporary folder
	 */
	public static File getTempFolder() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

}
