package de.obvara.ghostscript;

import java.io.File;

/**
 * Finds the Ghostscript program on the PATH ("gs"; on Windows "gswin64c", "gswin32c").
 */
public class GhostscriptFinder implements IGhostscriptFinder {

	/**
	 * One shared finder. The constructor is protected so subclasses can change the search.
	 */
	private static final GhostscriptFinder Instance = new GhostscriptFinder();

	public static IGhostscriptFinder get() {
		return Instance;
	}

	protected GhostscriptFinder() {
	}

	@Override
	public GhostscriptSettings findGhostscriptSettings() {
		File program = findProgram();
		if (program == null) {
			return null;
		}
		GhostscriptSettings settings = new GhostscriptSettings();
		settings.setDll(program.getAbsolutePath());
		// An empty lib means Ghostscript's own library search path.
		settings.setLib(""); //$NON-NLS-1$
		return settings;
	}

	/**
	 * The Ghostscript executable on the PATH, null if none.
	 */
	protected File findProgram() {
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path == null) {
			return null;
		}
		// A backslash separator marks Windows. There the names are tried in list order, so
		// "gswin64c" comes before "gswin32c".
		boolean windows = File.separatorChar == '\\';
		String[] names = windows ? new String[] { "gswin64c.exe", "gswin32c.exe", "gs.exe" } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				: new String[] { "gs" }; //$NON-NLS-1$
		// The first PATH directory holding any of the names wins. Empty PATH entries are skipped.
		for (String dir : path.split(File.pathSeparator)) {
			if (dir.isEmpty()) {
				continue;
			}
			for (String name : names) {
				File candidate = new File(dir, name);
				if (candidate.isFile() && candidate.canExecute()) {
					return candidate;
				}
			}
		}
		return null;
	}
}
