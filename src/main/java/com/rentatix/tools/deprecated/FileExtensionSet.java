/*
 * Keeps extension groups in the order they were added and flattens them into one list of extension
 * strings, in which the first occurrence of each extension wins.
 */
package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The standard {@link IFileExtensionSet}.
 */
public class FileExtensionSet implements IFileExtensionSet {

	private final List<FileExtension> extensions = new ArrayList<FileExtension>();

	public FileExtensionSet() {
		super();
	}

	public void addExtension(FileExtension extension) {
		// Null groups are skipped, but the same group added twice is kept twice.
		if (extension != null) {
			extensions.add(extension);
		}
	}

	public List<FileExtension> getFileExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	public List<String> getFileExtensionStrings() {
		List<String> result = new ArrayList<String>();
		for (FileExtension extension : extensions) {
			for (String ext : extension.getExtensions()) {
				// Extensions already seen in an earlier group are dropped, so the groups (html,
				// htm) and (htm, xml) give html, htm, xml.
				if (!result.contains(ext)) {
					result.add(ext);
				}
			}
		}
		return result;
	}
}
