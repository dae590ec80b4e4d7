package de.obvara.directorysigner.filesystem;

import java.io.File;
import java.io.FileFilter;

/**
 * An interface to control the behaviour of {@link File} based operations. This is used
 * internally to implement "virtual" directories in which {@link File} objects actually do
 * not exist.
 * 
 */
public interface IFileResolver {

	/**
	 * Lists the direct content of a file, which may include mapped virtual entries.
	 */
	public File[] listContent(File file);

	/**
	 * Same as the unfiltered form. A null filter accepts everything in ExtendedFileResolver.
	 */
	public File[] listContent(File file, FileFilter fileFilter);

	/**
	 * Resolve {@code file} to another {@link File}.
	 * <p>
	 * If {@code file} refers to a virtual file, this obtains the underlying file that can
	 * be used to actually access the content of the virtual file. Otherwise {@code file}
	 * is returned.
	 * 
	 * @param file
	 *            The virtual file to resolve
	 * @return The physical file to be used for access
	 */
	public File resolveFile(File file);

}
