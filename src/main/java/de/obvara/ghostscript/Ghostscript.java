package de.obvara.ghostscript;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Ghostscript installation: its program and include directories. Each conversion runs in an
 * instance ({@link #createInstance()}).
 */
public class Ghostscript {

	private String dllPath;

	private final List<String> includes = new ArrayList<>();

	public Ghostscript() {
		super();
	}

	/**
	 * Add include directories (several separated by the path separator; empty entries are
	 * skipped).
	 */
	public synchronized void addInclude(String include) {
		if (include == null) {
			return;
		}
		// Split on the platform path separator. Blank entries and entries already present are
		// skipped, so repeated calls add each directory once; entries are stored untrimmed.
		for (String entry : include.split(File.pathSeparator)) {
			if (!entry.trim().isEmpty() && !includes.contains(entry)) {
				includes.add(entry);
			}
		}
	}

	/**
	 * A new instance to run Ghostscript once.
	 */
	public GhostscriptInstance createInstance() throws GhostscriptException {
		// An explicitly set path wins; the PATH search runs only when none is set.
		String program = getDllPath();
		if (program == null) {
			GhostscriptSettings settings = GhostscriptFinder.get().findGhostscriptSettings();
			program = settings == null ? null : settings.getDll();
		}
		// Also rejects a set or found path that is not executable. When nothing is found, the
		// message shows the program as "null".
		if (program == null || !new File(program).canExecute()) {
			throw new GhostscriptException("Ghostscript program not found: " + program); //$NON-NLS-1$
		}
		return new GhostscriptInstance(this, program);
	}

	public String getDllPath() {
		return dllPath;
	}

	public synchronized List<String> getIncludes() {
		// A copy, so callers can neither change the list nor read it while addInclude is adding to
		// it.
		return new ArrayList<>(includes);
	}

	public void setDllPath(String dllPath) {
		this.dllPath = dllPath;
	}
}
