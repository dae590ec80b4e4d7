/*
 * Shows one signature entry as a node. After the inherited children it adds the signature check,
 * the signer certificate, any attribute certificates, any timestamps and the qualification, in
 * that order. Each part is built by its own getter on first call and cached in a field, so
 * getChildren and outside callers share the same node objects for the life of this node. The
 * default name comes from the signer certificate's subject when one is present.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of one signature: the signature check, the signer certificate, attribute
 * certificates, timestamps and the qualification.
 */
public class SignatureEntryStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Built on first call; stays an empty list when there is no state or no attribute certificate
	 * list.
	 */
	private List<CertificateStateNode> attributeCertificateStateNodes;

	/**
	 * Null until first asked for. It stays null while the state has no certificate state, so later
	 * calls try again.
	 */
	private CertificateStateNode certificateStateNode;

	private IStateNode qualificationStateNode;

	private SignatureStateNode signatureStateNode;

	private List<TimestampStateNode> timestampStateNodes;

	public SignatureEntryStateNode(IVSSignatureEntry state) {
		super(state);
	}

	public SignatureEntryStateNode(String name, IVSSignatureEntry state) {
		super(name, state);
	}

	public List<CertificateStateNode> getAttributeCertificateStateNodes() {
		// The list is created before the state is read, so a missing state yields a cached empty
		// list that is never rebuilt.
		if (attributeCertificateStateNodes == null) {
			attributeCertificateStateNodes = new ArrayList<CertificateStateNode>();
			List<IVSCertificate> states = getState() == null ? null : getState().getAttributeCertificateStates();
			if (states != null) {
				for (IVSCertificate state : states) {
					// Attribute certificates get no name, so each node takes
					// CertificateStateNode's default name from its subject.
					attributeCertificateStateNodes.add(new CertificateStateNode(state));
				}
			}
		}
		return attributeCertificateStateNodes;
	}

	public CertificateStateNode getCertificateStateNode() {
		if (certificateStateNode == null && getState() != null && getState().getCertificateState() != null) {
			certificateStateNode = new CertificateStateNode(getState().getCertificateState());
		}
		return certificateStateNode;
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		// The two lists are added directly because their getters never return null. The single
		// nodes may be null, so they go through addChild.
		addChild(children, getSignatureStateNode());
		addChild(children, getCertificateStateNode());
		children.addAll(getAttributeCertificateStateNodes());
		children.addAll(getTimestampStateNodes());
		addChild(children, getQualificationStateNode());
		return children;
	}

	@Override
	protected String getDefaultName() {
		IVSCertificate certificateState = getState() == null ? null : getState().getCertificateState();
		// Needs both the certificate state and its X.509 certificate; otherwise the generic name
		// is used.
		if (certificateState != null && certificateState.getX509Certificate() != null) {
			return Msg.getString("SignatureEntryStateNode.NameSigner", //$NON-NLS-1$
					CertificateTools.getSubjectLabel(certificateState.getX509Certificate()));
		}
		return Msg.getString("SignatureEntryStateNode.DefaultName"); //$NON-NLS-1$
	}

	public IStateNode getQualificationStateNode() {
		// Unlike the other parts, which use fixed node classes, the qualification node's class is
		// chosen by StateNodeTools from the state's type.
		if (qualificationStateNode == null && getState() != null && getState().getQualificationState() != null) {
			qualificationStateNode = StateNodeTools.createNode(getState().getQualificationState(),
					Msg.getString("SignatureEntryStateNode.LabelQualification")); //$NON-NLS-1$
		}
		return qualificationStateNode;
	}

	public SignatureStateNode getSignatureStateNode() {
		if (signatureStateNode == null && getState() != null && getState().getSignatureState() != null) {
			signatureStateNode = new SignatureStateNode(getState().getSignatureState());
		}
		return signatureStateNode;
	}

	@Override
	public IVSSignatureEntry getState() {
		return (IVSSignatureEntry) super.getState();
	}

	public List<TimestampStateNode> getTimestampStateNodes() {
		if (timestampStateNodes == null) {
			timestampStateNodes = new ArrayList<TimestampStateNode>();
			List<IVSTimestamp> states = getState() == null ? null : getState().getTimestampStates();
			if (states != null) {
				for (IVSTimestamp state : states) {
					timestampStateNodes.add(new TimestampStateNode(state));
				}
			}
		}
		return timestampStateNodes;
	}
}
