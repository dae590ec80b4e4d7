/*
 * Shows a certificate validation as a node. After the superclass's children it adds one child per
 * available sub-check, in a fixed order: validity period, signature, path, OCSP, CRL and
 * qualification. Each child is built through StateNodeTools and labelled from this package's
 * messages. The node names itself after the certificate subject when the X.509 certificate is
 * known.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of a certificate validation: the certificate's signature, validity period, path,
 * revocation (OCSP, CRL) and qualification.
 */
public class CertificateStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificateStateNode(IVSCertificate state) {
		super(state);
	}

	public CertificateStateNode(String name, IVSCertificate state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		IVSCertificate s = getState();
		// With no certificate state, only the inherited children are returned.
		if (s == null) {
			return children;
		}
		addChild(children, node(s.getValidityPeriodState(), "CertificateStateNode.LabelValidityPeriod")); //$NON-NLS-1$
		addChild(children, node(s.getSignatureState(), "CertificateStateNode.LabelSignature")); //$NON-NLS-1$
		addChild(children, node(s.getCertificatePathState(), "CertificateStateNode.LabelPath")); //$NON-NLS-1$
		addChild(children, node(s.getOCSPState(), "CertificateStateNode.LabelOCSP")); //$NON-NLS-1$
		addChild(children, node(s.getCRLState(), "CertificateStateNode.LabelCRL")); //$NON-NLS-1$
		addChild(children, node(s.getQcState(), "CertificateStateNode.LabelQualification")); //$NON-NLS-1$
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Falls back to the generic label when there is no state or no X.509 certificate to take a
		// subject label from.
		if (getState() != null && getState().getX509Certificate() != null) {
			return CertificateTools.getSubjectLabel(getState().getX509Certificate());
		}
		return Msg.getString("CertificateStateNode.DefaultName"); //$NON-NLS-1$
	}

	@Override
	public IVSCertificate getState() {
		return (IVSCertificate) super.getState();
	}

	/**
	 * Returns null for a missing sub-state, so getChildren can hand every result to addChild
	 * without its own check. The label key is resolved only when a node is made.
	 */
	protected IStateNode node(de.obvara.security.validation.IValidationState state, String labelKey) {
		return state == null ? null : StateNodeTools.createNode(state, Msg.getString(labelKey));
	}
}
