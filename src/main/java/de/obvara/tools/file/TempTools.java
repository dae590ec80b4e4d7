package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Static helpers for temporary files in the directory of "java.io.tmpdir".
 */
public class TempTools {

	private TempTools() {
	}

	/** The temporary directory. */
	public static File getTempDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * A new empty temporary file named <code>prefix</code> + unique part + <code>suffix</code>;
	 * a prefix shorter than three characters is padded. Failing to create it is an
	 * {@link UncheckedIOException}.
	 */
	public static File createTempFile(String prefix, String suffix) {
		// Characters that are not allowed in Windows file names become '_', so a name like "a:b"
		// can still be used.
		String p = prefix == null ? "tmp" : prefix.replaceAll("[\\\\/:*?\"<>|]", "_");
		// File.createTempFile rejects prefixes shorter than three characters; "ab" becomes "ab_".
		while (p.length() < 3) {
			p = p + "_";
		}
		try {
			return File.createTempFile(p, suffix, getTempDir());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
