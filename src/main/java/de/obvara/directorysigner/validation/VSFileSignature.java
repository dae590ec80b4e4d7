/*
 * Holds the outcome of checking one signed description file. The signature container result is
 * attached through setSignatureState. getSignerStates keeps only the container entries whose own
 * signature state is valid, and getSignerCertificates turns those entries into their certificates.
 * A per-instance attribute map lets callers attach extra data to the result, such as a parsed
 * component stored under a key. The factories start a result at state 0, or at state 3 with one
 * error message.
 */
package de.obvara.directorysigner.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.message.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The std implementation.
 * 
 */
public class VSFileSignature extends ValidationState implements
		IVSFileSignature {

	/**
	 * Starts at state 3 and records the message as an error, so the result is not valid from the
	 * start.
	 */
	static public IVSFileSignature createInvalid(IVTSignedFile signedFile,
			IMessage message) {
		VSFileSignature result = new VSFileSignature(signedFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSFileSignature createInvalid(IVTSignedFile signedFile,
			String message) {
		VSFileSignature result = new VSFileSignature(signedFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSFileSignature createValid(IVTSignedFile signedFile) {
		VSFileSignature result = new VSFileSignature(signedFile, 0);
		return result;
	}

	/**
	 * Stays null until setSignatureState is called; while it is null, getSignerStates and
	 * getSignerCertificates return empty lists.
	 */
	private IVSSignatureContainer signatureState;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Provide a copy of a state object.
	 */
	public VSFileSignature(IValidationState other) {
		super(other);
	}

	public VSFileSignature(IVTSignedFile validationTarget) {
		super(validationTarget);
	}

	public VSFileSignature(IVTSignedFile validationTarget, int state) {
		super(validationTarget, state);
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IVSSignatureContainer getSignatureState() {
		return signatureState;
	}

	@Override
	public IVTSignedFile getSignedFile() {
		return (IVTSignedFile) getValidationTarget();
	}

	/**
	 * Only signers whose signature is valid are included, because this goes through
	 * getSignerStates. Each validation target's implementation object is cast to IX509Certificate.
	 */
	@Override
	public List<IX509Certificate> getSignerCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (IVSSignatureEntry signerState : getSignerStates()) {
			result.add((IX509Certificate) signerState.getCertificateState()
					.getValidationTarget().getImpl());
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IVSSignatureEntry> getSignerStates() {
		List<IVSSignatureEntry> result = new ArrayList<IVSSignatureEntry>();
		// collect valid signature states
		if (getSignatureState() != null) {
			// The entry list is cast through a raw List so it can be iterated as container
			// entries; each entry is then cast to IVSSignatureEntry.
			for (IVSSignatureContainerEntry entry : (List<IVSSignatureContainerEntry>) (List) getSignatureState()
					.getEntryStates()) {
				IVSSignatureEntry state = (IVSSignatureEntry) entry;
				// Entries with an invalid signature are dropped here, so a container with two
				// entries and one bad signature yields one signer.
				if (state.getSignatureState().isValid()) {
					result.add(state);
				}
			}
		}
		return result;
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Besides storing the container result, this folds its state into this object through
	 * increaseState, so a failing container is reflected in the file signature's own state.
	 */
	public void setSignatureState(IVSSignatureContainer result) {
		this.signatureState = result;
		increaseState(this.signatureState);
	}

}
