package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSDigest;

/**
 * The state of one signer (one component file) for a file: the signature state of the component
 * file and the comparison of the file digest listed there with the file's digest. Both raise the
 * signer's own state.
 */
public class VSSigner extends ValidationState implements IVSSigner {

	private IVSDigest digestState;

	private IVSFileSignature signatureState;

	public VSSigner(IFSElement element, int state) {
		// The validation target wraps the file system element the signer belongs to.
		super(new DefaultValidationTarget(element), state);
	}

	@Override
	public IVSDigest getDigestState() {
		return digestState;
	}

	@Override
	public IVSFileSignature getSignatureState() {
		return signatureState;
	}

	public void setDigestState(IVSDigest digestState) {
		this.digestState = digestState;
		// Uses increaseState and not setState, so the digest result is folded into the signer
		// state alongside the signature result.
		increaseState(digestState);
	}

	public void setSignatureState(IVSFileSignature signatureState) {
		this.signatureState = signatureState;
		// Uses increaseState and not setState, so the signature result is folded into the signer
		// state alongside the digest result.
		increaseState(signatureState);
	}

}
