package de.obvara.tools.system;

import java.util.Locale;

/**
 * The operating system and the layout of the installation: below the installation root lie the
 * "bin" and "lib" directories; the program's base directory is the root or a directory below it,
 * given relative to the root by the system property "obvara.basedir" (default: the root itself).
 */
public class SystemTools {

	/**
	 * Only static helpers; not instantiated.
	 */
	private SystemTools() {
	}

	/** The base directory relative to the installation root ("" for the root itself). */
	public static String getBasedir() {
		return System.getProperty("obvara.basedir", "");
	}

	/** The directory of native executables relative to the installation root. */
	public static String getBindir() {
		return System.getProperty("obvara.bindir", "bin");
	}

	/** The directory of native libraries relative to the installation root. */
	public static String getLibdir() {
		return System.getProperty("obvara.libdir", "lib");
	}

	private static String osName() {
		// Locale.ROOT keeps the lower-casing independent of the default locale. A missing property
		// gives "", so every isX check is false.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	}

	public static boolean isLinux() {
		return osName().contains("linux");
	}

	public static boolean isMac() {
		// Accepts both "mac" and "darwin" spellings of the OS name.
		return osName().contains("mac") || osName().contains("darwin");
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	/** The platform file name of native library <code>name</code> ("x" gives "libx.so" on Linux). */
	public static String mapLibraryName(String name) {
		return System.mapLibraryName(name);
	}

	/**
	 * The platform file name of version <code>version</code> of native library <code>name</code>:
	 * "libx.so.1.2" on Linux, "libx.1.2.dylib" on macOS, "x.dll" on Windows.
	 */
	public static String mapLibraryName(String name, String version) {
		// Windows library file names carry no version. A null or empty version gives the plain
		// platform name.
		if (version == null || version.isEmpty() || isWindows()) {
			return System.mapLibraryName(name);
		}
		if (isMac()) {
			// On macOS the version goes before the suffix: "x", "1.2" gives "libx.1.2.dylib".
			return "lib" + name + "." + version + ".dylib";
		}
		// Elsewhere it goes after the platform name: "libx.so" becomes "libx.so.1.2".
		return System.mapLibraryName(name) + "." + version;
	}
}
