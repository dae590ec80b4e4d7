package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Creates the state an entry has before it is validated.
 */
public interface ISignatureContainerEntryDefaultStateFactory {

	/**
	 * The state of the entry before any validation has changed it.
	 */
	public IVSSignatureContainerEntry createDefaultState(ISignatureContainerEntry entry);

}
