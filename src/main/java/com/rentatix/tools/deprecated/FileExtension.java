package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A described group of file extensions ("HTML files": html, htm).
 */
public class FileExtension {

	private final String description;

	private final List<String> extensions = new ArrayList<String>();

	public FileExtension(String description) {
		this.description = description;
	}

	/**
	 * Adds an extension; a leading "." or "*." is dropped.
	 */
	public void addExtension(String extension) {
		if (extension == null) {
			return;
		}
		String ext = extension;
		// Only one prefix is dropped, "*." before ".": "*.html" and ".html" both become "html",
		// and "*.*" becomes "*".
		if (ext.startsWith("*.")) { //$NON-NLS-1$
			ext = ext.substring(2);
		} else if (ext.startsWith(".")) { //$NON-NLS-1$
			ext = ext.substring(1);
		}
		// Duplicates are checked after stripping, so adding ".htm" and then "*.htm" keeps one
		// entry.
		if (!extensions.contains(ext)) {
			extensions.add(ext);
		}
	}

	public String getDescription() {
		return description;
	}

	public List<String> getExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	/**
	 * The extensions as a file dialog filter ("*.html;*.htm").
	 */
	public String getFilter() {
		StringBuilder sb = new StringBuilder();
		for (String ext : extensions) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			// The "*" entry is written as-is rather than as "*.*". For example, html and htm give
			// "*.html;*.htm".
			sb.append("*".equals(ext) ? "*" : "*." + ext); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return description + " (" + getFilter() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
