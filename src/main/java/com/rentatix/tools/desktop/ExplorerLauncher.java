package com.rentatix.tools.desktop;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens a file or folder in the platform's file manager (Explorer, Finder, xdg-open).
 */
public class ExplorerLauncher {

	public ExplorerLauncher() {
		super();
	}

	/**
	 * The command that opens the path on this platform.
	 */
	protected String[] createCommand(String path) {
		// A missing os.name falls through to xdg-open. Locale.ROOT keeps the prefix checks
		// independent of the default locale.
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
		if (os.startsWith("windows")) { //$NON-NLS-1$
			return new String[] { "explorer.exe", path }; //$NON-NLS-1$
		}
		if (os.startsWith("mac")) { //$NON-NLS-1$
			return new String[] { "open", path }; //$NON-NLS-1$
		}
		return new String[] { "xdg-open", path }; //$NON-NLS-1$
	}

	/**
	 * Opens the path; a path that does not exist or a launcher that cannot be started is
	 * ignored (returns false).
	 */
	public boolean launch(String path) {
		if (path == null || !new File(path).exists()) {
			return false;
		}
		try {
			// The path is passed as its own argument, not through a shell, so spaces need no
			// quoting. Only the start is checked, not the exit status.
			new ProcessBuilder(createCommand(path)).inheritIO().start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
