/*
 * Holds four directories fixed at construction. A null temp or working directory is replaced in
 * the constructor, while base and profile directories are stored as given, null included.
 */
package de.obvara.tools.environment.file;

import java.io.File;

/**
 * An {@link IFileEnvironment} with fixed directories; the temporary directory defaults to
 * "java.io.tmpdir", the working directory to the profile directory.
 */
public class StandardFileEnvironment extends FileEnvironment {

	private final File baseDir;

	private final File profileDir;

	private final File tempDir;

	private final File workingDir;

	public StandardFileEnvironment(File baseDir, File profileDir) {
		this(baseDir, profileDir, null, null);
	}

	public StandardFileEnvironment(File baseDir, File profileDir, File tempDir, File workingDir) {
		this.baseDir = baseDir;
		this.profileDir = profileDir;
		this.tempDir = tempDir == null ? new File(System.getProperty("java.io.tmpdir")) : tempDir; //$NON-NLS-1$
		// The fallback is the profile directory, not the current one. If profileDir is also null,
		// getWorkingDir returns null.
		this.workingDir = workingDir == null ? profileDir : workingDir;
	}

	@Override
	public File getBaseDir() {
		return baseDir;
	}

	@Override
	public File getProfileDir() {
		return profileDir;
	}

	@Override
	public File getTempDir() {
		return tempDir;
	}

	@Override
	public File getWorkingDir() {
		return workingDir;
	}
}
