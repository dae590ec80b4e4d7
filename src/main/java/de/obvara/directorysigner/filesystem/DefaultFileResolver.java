/*
 * Resolver without virtual directories: each file resolves to itself, and listing is plain
 * File.listFiles, which gives null for an unreadable or non-directory path.
 */
package de.obvara.directorysigner.filesystem;

import java.io.File;
import java.io.FileFilter;

public class DefaultFileResolver implements IFileResolver {

	public final static DefaultFileResolver INSTANCE = new DefaultFileResolver();

	public File[] listContent(File file) {
		return file.listFiles();
	}

	public File[] listContent(File file, FileFilter filter) {
		return file.listFiles(filter);
	}

	public File resolveFile(File file) {
		return file;
	}
}
