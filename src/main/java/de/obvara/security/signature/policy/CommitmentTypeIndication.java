/*
 * Commitment type indication identified by an OID, with static factories for six predefined OIDs
 * and display texts read from the package message bundle.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public class CommitmentTypeIndication extends QualifiedIdObject implements
		ICommitmentTypeIndication, IPresentationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static CommitmentTypeIndication createProofOfApproval() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.5");
	}

	public static CommitmentTypeIndication createProofOfCreation() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.6");
	}

	public static CommitmentTypeIndication createProofOfDelivery() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.3");
	}

	public static CommitmentTypeIndication createProofOfOrigin() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.1");
	}

	public static CommitmentTypeIndication createProofOfReceipt() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.2");
	}

	public static CommitmentTypeIndication createProofOfSender() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.4");
	}

	public CommitmentTypeIndication(String initOID) {
		super(initOID);
	}

	@Override
	public String getDescription() {
		// Looks up the key CommitmentTypeIndication.OID.<oid>.description, so every OID shown to
		// users needs matching description and label entries in the bundle.
		return Msg.getString("CommitmentTypeIndication.OID." + getOID()
				+ ".description", new Object[] {});
	}

	@Override
	public String getIconName() {
		// No icon is provided for any commitment type.
		return null;
	}

	@Override
	public String getLabel() {
		return Msg.getString(
				"CommitmentTypeIndication.OID." + getOID() + ".label",
				new Object[] {});
	}

	@Override
	public String getTip() {
		// The tooltip reuses the description text rather than reading a separate key.
		return getDescription();
	}
}
