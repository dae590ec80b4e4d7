package com.rentatix.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * The validation state of a signed document: the states of its signature containers.
 */
public interface IVSSignedDocument extends IValidationState {

	/**
	 * One state per signature container. The data extender walks these and extends each one.
	 */
	public List<IVSSignatureContainer> getSignatureContainerStates();

	public ISignedDocument getSignedDocument();
}
