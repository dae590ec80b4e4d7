package de.obvara.ghostscript;

/**
 * Finds an installed Ghostscript.
 */
public interface IGhostscriptFinder {

	/**
	 * The settings of the Ghostscript found, null if there is none.
	 */
	public GhostscriptSettings findGhostscriptSettings();

}
