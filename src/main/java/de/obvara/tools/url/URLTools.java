package de.obvara.tools.url;

/**
 * Helpers for URL paths.
 */
public class URLTools {

	private URLTools() {
	}

	/**
	 * The path without its leading "/" (or "\") separators; null stays null.
	 */
	public static String withoutLeadingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int i = 0;
		while (i < path.length() && (path.charAt(i) == '/' || path.charAt(i) == '\\')) {
			i++;
		}
		return path.substring(i);
	}
}
