/*
 * Shows a timestamp as a node. After the inherited children it adds the digest of the stamped
 * data, the token's signature container and the qualification. Each part is built lazily by its
 * getter and cached. The container gets a fixed label, while StateNodeTools picks the
 * qualification node's class from the state's type.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of a timestamp: the digest of the stamped data, the timestamp token's signature
 * container and the qualification.
 */
public class TimestampStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private DigestStateNode digestStateNode;

	private IStateNode qualificationStateNode;

	/**
	 * The timestamp's signature state is passed to a SignatureContainerStateNode constructor, so
	 * it must be an IVSSignatureContainer.
	 */
	private SignatureContainerStateNode signatureStateNode;

	public TimestampStateNode(IVSTimestamp state) {
		super(state);
	}

	public TimestampStateNode(String name, IVSTimestamp state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		addChild(children, getDigestStateNode());
		addChild(children, getSignatureStateNode());
		addChild(children, getQualificationStateNode());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("TimestampStateNode.DefaultName"); //$NON-NLS-1$
	}

	public DigestStateNode getDigestStateNode() {
		// Each getter tries again while its part is missing and caches the part once built, so a
		// part that appears later in the state is still picked up.
		if (digestStateNode == null && getState() != null && getState().getDigestState() != null) {
			digestStateNode = new DigestStateNode(getState().getDigestState());
		}
		return digestStateNode;
	}

	public IStateNode getQualificationStateNode() {
		if (qualificationStateNode == null && getState() != null && getState().getQualificationState() != null) {
			qualificationStateNode = StateNodeTools.createNode(getState().getQualificationState(),
					Msg.getString("TimestampStateNode.LabelQualification")); //$NON-NLS-1$
		}
		return qualificationStateNode;
	}

	public SignatureContainerStateNode getSignatureStateNode() {
		if (signatureStateNode == null && getState() != null && getState().getSignatureState() != null) {
			signatureStateNode = new SignatureContainerStateNode(Msg.getString("TimestampStateNode.LabelSignature"), //$NON-NLS-1$
					getState().getSignatureState());
		}
		return signatureStateNode;
	}

	@Override
	public IVSTimestamp getState() {
		return (IVSTimestamp) super.getState();
	}
}
