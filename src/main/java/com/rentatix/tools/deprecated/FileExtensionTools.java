package com.rentatix.tools.deprecated;

import java.util.List;

/**
 * Helpers for {@link IFileExtensionSet}.
 */
public class FileExtensionTools {

	/**
	 * Fills the filter extension and filter name lists of a file dialog from the set; a group
	 * for all files ("*") ends the lists unless the set has one already.
	 */
	public static void fillFileFilter(IFileExtensionSet set, List<String> extensions, List<String> names) {
		boolean hasAll = false;
		if (set != null) {
			for (FileExtension extension : set.getFileExtensions()) {
				String filter = extension.getFilter();
				// A group with no extensions has an empty filter and gets no entry, so both lists
				// grow in step.
				if (filter.length() == 0) {
					continue;
				}
				// Only a filter that is exactly "*" counts, so "*;*.txt" still gets the extra
				// all-files entry.
				if ("*".equals(filter)) { //$NON-NLS-1$
					hasAll = true;
				}
				extensions.add(filter);
				names.add(extension.toString());
			}
		}
		if (!hasAll) {
			extensions.add("*"); //$NON-NLS-1$
			names.add("* (*)"); //$NON-NLS-1$
		}
	}

	private FileExtensionTools() {
	}
}
