/*
 * Presents a signer's validation state as a tree node. Its children are those from the superclass,
 * then a digest node, then a signature node. Each of the two is built from the matching part of
 * the signer state on first request. Either is left out when that part is absent.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.SignatureBasedStateNode;
import com.rentatix.security.app.validation.details.common.DigestStateNode;

import de.obvara.directorysigner.validation.IVSFileSignature;
import de.obvara.directorysigner.validation.IVSSigner;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class SignerStateNode extends SignatureBasedStateNode {
	private static IMessageBundle Msg = PACKAGE.Messages;

	private List children;
	private FileSignatureStateNode signatureStateNode;
	private DigestStateNode digestStateNode;

	public SignerStateNode(IValidationState state) {
		super(state);
	}

	public SignerStateNode(String id, IValidationState state) {
		super(id, state);
	}

	@Override
	public List getChildren() {
		if (children != null)
			return children;
		// The digest node is added before the signature node, which fixes their display order. A
		// null getter result adds nothing.
		List children = super.getChildren();
		if (getDigestStateNode() != null) {
			children.add(getDigestStateNode());
		}
		if (getSignatureStateNode() != null) {
			children.add(getSignatureStateNode());
		}
		return children;
	}

	protected String getDefaultName() {
		return "Signer";
	}

	/**
	 * @return The {@link DigestStateNode} representing the digest of the
	 *         signature.
	 */
	public DigestStateNode getDigestStateNode() {
		// When the state has no digest, null is returned and nothing is cached, so the next call
		// checks the state again.
		if (digestStateNode == null) {
			IVSDigest digestState = getState().getDigestState();
			if (digestState != null) {
				digestStateNode = new DigestStateNode(digestState);
			}
		}
		return digestStateNode;
	}

	/**
	 * @return The {@link FileSignatureStateNode} representing the validation of
	 *         the signature value of the signature.
	 */
	public FileSignatureStateNode getSignatureStateNode() {
		if (signatureStateNode == null) {
			IVSFileSignature signatureState = getState()
					.getSignatureState();
			if (signatureState != null) {
				// The label comes from the message bundle and is taken once, when the node is
				// first built.
				signatureStateNode = new FileSignatureStateNode(
						Msg.getString("SignerStateNode.LabelComponentSignature", new Object[0]), //$NON-NLS-1$
						signatureState);
			}
		}
		return signatureStateNode;
	}

	@Override
	public IVSSigner getState() {
		// Assumes the state given to the constructor is an IVSSigner; any other state type makes
		// this cast throw ClassCastException.
		return (IVSSigner) super.getState();
	}

}
