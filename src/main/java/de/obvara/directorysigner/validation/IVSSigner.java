/*
 * Per-signer state pairing the digest check with the file signature state it belongs to.
 */
package de.obvara.directorysigner.validation;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationState;

public interface IVSSigner extends IValidationState {

	public IVSDigest getDigestState();

	public IVSFileSignature getSignatureState();
}
