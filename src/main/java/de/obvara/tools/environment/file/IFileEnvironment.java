package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The directories a component works with.
 */
public interface IFileEnvironment {

	/**
	 * @return the installation (base) directory
	 */
	public File getBaseDir();

	/**
	 * @return the directory of the user's settings and data
	 */
	public File getProfileDir();

	/**
	 * @return the directory for temporary files
	 */
	public File getTempDir();

	/**
	 * @return the directory relative paths are resolved against
	 */
	public File getWorkingDir();

}
