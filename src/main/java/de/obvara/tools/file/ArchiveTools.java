package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;

/**
 * Creates files under unique names in an archive directory.
 */
public class ArchiveTools {

	private ArchiveTools() {
	}

	/**
	 * Creates a new empty file <code>name</code> in <code>dir</code> (the temp directory if null),
	 * below <code>subdir</code> if given. If the name is taken, a counter is put before the
	 * extension ("mail_1.eml"); at most <code>maxCount</code> tries (-1: unlimited). Returns null if
	 * no file could be created.
	 */
	public static File createArchive(File dir, String subdir, String name, int maxCount) throws IOException {
		File base = dir == null ? TempTools.getTempDir() : dir;
		if (subdir != null && !subdir.isEmpty()) {
			base = new File(base, subdir);
		}
		FileTools.checkDirectory(base, true, true, true);
		String baseName = FileTools.getBaseName(name);
		String ext = FileTools.getExtension(name);
		// With "mail.eml" taken, the next names are "mail_1.eml", "mail_2.eml"; a name without
		// extension gets just "_1".
		String suffix = ext.isEmpty() ? "" : "." + ext;
		// A negative maxCount means unlimited tries; zero tries nothing and returns null.
		for (int i = 0; maxCount < 0 || i < maxCount; i++) {
			File candidate = new File(base, i == 0 ? name : baseName + "_" + i + suffix);
			// createNewFile creates only if absent, so two callers never get the same file.
			if (candidate.createNewFile()) {
				return candidate;
			}
			// Stops before the counter would overflow when tries are unlimited.
			if (i == Integer.MAX_VALUE - 1) {
				break;
			}
		}
		return null;
	}
}
