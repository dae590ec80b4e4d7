package de.obvara.ghostscript;

import java.io.File;

/**
 * Static helpers for Ghostscript.
 */
public class GhostscriptTools {

	/**
	 * The include directories of the Ghostscript joined by the path separator (for "-I"), empty
	 * if none or no Ghostscript.
	 */
	public static String createIncludePath(Ghostscript ghostscript) {
		if (ghostscript == null) {
			return ""; //$NON-NLS-1$
		}
		// Keeps the order of addition; no includes give an empty string. Example: [a, b] gives
		// "a:b" on Unix.
		return String.join(File.pathSeparator, ghostscript.getIncludes());
	}

	private GhostscriptTools() {
	}
}
