package de.obvara.directorysigner.filesystem;

import de.obvara.tools.attribute.IAttributeSupport;

import java.io.File;

/**
 * A file system entity.
 */
public interface IFSElement extends IAttributeSupport {

	/**
	 * Returns true if the referenced element exists in the filesystem.
	 * 
	 * @return true if the referenced element exists in the filesystem.
	 */
	public boolean exists();

	/**
	 * File name as seen by the virtual directory implementation
	 * 
	 * @return The file as seen by the virtual directory implementation
	 */
	public File getFile();

	/**
	 * The simple name of the directory or file.
	 * 
	 * @return The simple name of the directory or file.
	 */
	public String getName();

	/**
	 * The parent {@link IFSDirectory}
	 * 
	 * @return Return the parent {@link IFSDirectory}
	 */
	public IFSDirectory getParent();

	/**
	 * Resolver used to map this element's file to a real one. Implementations shown never return
	 * null.
	 */
	public IFileResolver getResolver();

	/**
	 * Returns true if this {@link IFSElement} represents a directory
	 * 
	 * @return Return true if this {@link IFSElement} represents a directory
	 */
	public boolean isDirectory();

	/**
	 * Returns true if this {@link IFSElement} represents a file
	 * 
	 * @return Return true if this {@link IFSElement} represents a file
	 */
	public boolean isFile();

}
