package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * Interface defining the minimal requirements for an
 * {@link ISignatureContainer} validator.
 * 
 */
public interface ISignatureContainerValidator {

	/**
	 * Validate the signature container {@code entry} using the digest
	 * {@code digestProvider} and the {@code validationParameters}.
	 * 
	 * @param entry
	 *            The ISignatureContainer to validate.
	 * @param digestProvider
	 *            The digest of the signed data.
	 * @param validationParameters
	 *            A set of parameters to guide the validation process.
	 * @return the {@link IVSSignatureContainer}
	 */
	IVSSignatureContainer validate(ISignatureContainer entry,
			IDigest digestProvider, IValidationParameters validationParameters);

}
