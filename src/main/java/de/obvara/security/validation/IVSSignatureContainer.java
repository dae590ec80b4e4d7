package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainer;

import java.util.List;

/**
 * The state of a signature container validation.
 */
public interface IVSSignatureContainer extends IValidationState {

	/**
	 * One state per container entry, whether signature or timestamp.
	 */
	public List<IVSSignatureContainerEntry> getEntryStates();

	public ISignatureContainer getSignatureContainer();

}
