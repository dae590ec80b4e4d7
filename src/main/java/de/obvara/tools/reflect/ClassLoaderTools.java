package de.obvara.tools.reflect;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers to build class paths.
 */
public class ClassLoaderTools {

	private ClassLoaderTools() {
	}

	/**
	 * The URLs of a class path below <code>base</code>: first the entries of
	 * <code>classpath</code>, then every jar and zip in the directories of <code>scan</code>,
	 * except the file names listed in <code>exclude</code>. All lists are separated by ';' (or the
	 * platform path separator); relative entries resolve against <code>base</code>.
	 */
	public static List<URL> createURLs(File base, String classpath, String scan, String exclude)
			throws MalformedURLException {
		List<URL> result = new ArrayList<>();
		// Exclusions match bare file names exactly, case included.
		Set<String> excluded = new HashSet<>(Arrays.asList(split(exclude)));
		for (String entry : split(classpath)) {
			File file = resolve(base, entry);
			// Class path entries that do not exist are dropped without notice.
			if (file.exists()) {
				result.add(file.toURI().toURL());
			}
		}
		for (String entry : split(scan)) {
			File dir = resolve(base, entry);
			// null for a missing path, a plain file or an unreadable directory, which is then
			// skipped.
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			// Sorted so that the jar order does not depend on the file system's listing order.
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				String lower = name.toLowerCase();
				// The extension test ignores case (LIB.JAR counts); the exclusion test does not.
				if (file.isFile() && (lower.endsWith(".jar") || lower.endsWith(".zip")) && !excluded.contains(name)) {
					result.add(file.toURI().toURL());
				}
			}
		}
		return result;
	}

	private static File resolve(File base, String path) {
		File file = new File(path);
		// Absolute paths, and every path when base is null, are used as given.
		return file.isAbsolute() || base == null ? file : new File(base, path);
	}

	private static String[] split(String list) {
		if (list == null || list.trim().isEmpty()) {
			return new String[0];
		}
		List<String> result = new ArrayList<>();
		// The character class always holds ';' and adds the platform separator where it differs,
		// e.g. "[;:]". Blank pieces are dropped and the rest trimmed.
		for (String s : list.split("[;" + (File.pathSeparatorChar == ';' ? "" : File.pathSeparator) + "]")) {
			if (!s.trim().isEmpty()) {
				result.add(s.trim());
			}
		}
		return result.toArray(new String[0]);
	}
}
