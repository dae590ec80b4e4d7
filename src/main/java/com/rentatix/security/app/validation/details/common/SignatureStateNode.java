/*
 * Shows a signature check as a node. After the inherited children it adds the digest nodes and
 * then the node of the mathematical signature check. Both parts are built lazily on first call and
 * cached, so repeated getChildren calls reuse the same child objects.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of a signature check: the digests of the signed data and the mathematical signature.
 */
public class SignatureStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private List<DigestStateNode> digestStateNodes;

	private IStateNode signatureStateNode;

	public SignatureStateNode(IVSSignature state) {
		super(state);
	}

	public SignatureStateNode(String name, IVSSignature state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		children.addAll(getDigestStateNodes());
		addChild(children, getSignatureStateNode());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SignatureStateNode.DefaultName"); //$NON-NLS-1$
	}

	/**
	 * The nodes of the digests, never <code>null</code>.
	 */
	public List<DigestStateNode> getDigestStateNodes() {
		if (digestStateNodes == null) {
			digestStateNodes = new ArrayList<DigestStateNode>();
			// Null elements of the digest array are skipped. With no state or no array, the cached
			// list stays empty and is not rebuilt.
			IVSDigest[] digests = getState() == null ? null : getState().getDigestStates();
			if (digests != null) {
				for (IVSDigest digest : digests) {
					if (digest != null) {
						digestStateNodes.add(new DigestStateNode(digest));
					}
				}
			}
		}
		return digestStateNodes;
	}

	@Override
	public IVSSignature getState() {
		return (IVSSignature) super.getState();
	}

	/**
	 * The node of the mathematical signature check, or <code>null</code>.
	 */
	public IStateNode getSignatureStateNode() {
		// Created only when the signature-value state exists; otherwise null is returned and the
		// next call checks again. The state's own type picks the node class through
		// StateNodeTools.
		if (signatureStateNode == null && getState() != null && getState().getSignatureState() != null) {
			signatureStateNode = StateNodeTools.createNode(getState().getSignatureState(),
					Msg.getString("SignatureStateNode.LabelSignatureValue")); //$NON-NLS-1$
		}
		return signatureStateNode;
	}
}
