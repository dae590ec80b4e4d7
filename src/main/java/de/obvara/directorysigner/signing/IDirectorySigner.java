/*
 * Contract for signing one directory element; implementations report failures as IOException or
 * XFileException.
 */
package de.obvara.directorysigner.signing;

import de.obvara.directorysigner.filesystem.IFSDirectory;
import de.obvara.directorysigner.xfile.XFileException;

import java.io.IOException;

public interface IDirectorySigner {

	public void signDirectory(IFSDirectory ifsDirectory) throws IOException, XFileException;

}
