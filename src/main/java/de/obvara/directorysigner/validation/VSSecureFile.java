/*
 * Result for a single file. It gathers one signer state for each component signature that lists
 * the file, and addSignerState folds each signer's state into the file's state.
 * getSignerCertificates counts only signers whose digest check passed. hasSignedModificationsOnly
 * is true when at least one such certificate exists.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSFile;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.IMessage;

import java.util.ArrayList;
import java.util.List;

public class VSSecureFile extends VSSecureElement implements IVSSecureFile {

	static public VSSecureFile createInvalid(IFSFile targetFile,
			IMessage message) {
		VSSecureFile result = new VSSecureFile(targetFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public VSSecureFile createInvalid(IFSFile targetFile,
			String message) {
		VSSecureFile result = new VSSecureFile(targetFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}
	
	static public VSSecureFile createValid(IFSFile targetFile) {
		VSSecureFile result = new VSSecureFile(targetFile, 0);
		return result;
	}
	
	/**
	 * Holds the signer states in the order they were added; it starts empty, so a file that no
	 * component covers has no signers.
	 */
	private List<IVSSigner> signerStates = new ArrayList<IVSSigner>();

	public VSSecureFile(IFSFile element) {
		super(element);
	}

	public VSSecureFile(IFSFile element, int state) {
		super(element, state);
	}

	public VSSecureFile(IVSSecureFile other) {
		super(other);
	}

	@Override
	public void accept(ISecureElementStateVisitor visitor) {
		visitor.visitFileState(this);
	}

	public void addSignerState(IVSSigner signerstate) {
		signerStates.add(signerstate);
		increaseState(signerstate);
	}

	@Override
	public List<IX509Certificate> getSignerCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		// collect certificates of signers with a valid digest
		for (IVSSigner signerState : getSignerStates()) {
			// A signer whose digest is missing, cannot be read or does not match adds no
			// certificates, even if its signature is valid.
			if (signerState.getDigestState().isValid()) {
				result.addAll(signerState.getSignatureState().getSignerCertificates());
			}
		}
		return result;
	}

	@Override
	public List<IVSSigner> getSignerStates() {
		// Returns a copy, so callers cannot add signer states to this list without the state
		// folding that addSignerState performs.
		return new ArrayList<IVSSigner>(signerStates);
	}

	@Override
	public boolean hasSignedModificationsOnly() {
		return !getSignerCertificates().isEmpty();
	}

}
