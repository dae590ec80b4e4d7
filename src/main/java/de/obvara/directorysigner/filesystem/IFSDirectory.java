package de.obvara.directorysigner.filesystem;

import java.io.File;

/**
 * A file system entity representing a directory.
 * 
 */
public interface IFSDirectory extends IFSElement {

	/**
	 * Component description files in this directory's COMPONENT-INF.
	 */
	public File[] getComponentFiles();

	/**
	 * Metadata directory inside this directory.
	 */
	public File getComponentInf();

	/**
	 * Container description inside COMPONENT-INF. The file may not exist yet.
	 */
	public File getContainerFile();

	/**
	 * List the direct content (files and directories) of this directory.
	 * 
	 * @return The content of this directory
	 */
	public IFSElement[] listContent();

}
