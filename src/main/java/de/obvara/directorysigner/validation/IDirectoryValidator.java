/*
 * Declares validation of one directory, producing its IVSSecureDirectory result.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSDirectory;

public interface IDirectoryValidator {

	IVSSecureDirectory validateDirectory(IFSDirectory directory);
}
