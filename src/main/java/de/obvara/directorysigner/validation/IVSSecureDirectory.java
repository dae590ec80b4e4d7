package de.obvara.directorysigner.validation;

import java.util.List;

/**
 * The validation result of a composite file system entity like a directory.
 */
public interface IVSSecureDirectory extends IVSSecureElement {

	/**
	 * Child states, expected to be IVSSecureElement instances, as the visitor casts them.
	 */
	public List getChildren();

	public IVSFileSignature getContainerInfoState();

}
