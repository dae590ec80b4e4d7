/*
 * Defines enumeration items, each pairing a name with a dotted OID string. Items are created as
 * static constants and described by an EnumMeta.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The standard commitment types, each with its OID.
 * 
 */
public class CommitmentType extends EnumItem {
	/**
	 * Declared before the constants, so Java's static initialisation sets it before any item is
	 * constructed.
	 */
	public static final EnumMeta<CommitmentType> META = getMeta(CommitmentType.class);

	public static final CommitmentType proofOfApproval = new CommitmentType(
			"proofOfApproval", "1.2.840.113549.1.9.16.6.5");

	public static final CommitmentType proofOfCreation = new CommitmentType(
			"proofOfCreation", "1.2.840.113549.1.9.16.6.6");

	public static final CommitmentType proofOfDelivery = new CommitmentType(
			"proofOfDelivery", "1.2.840.113549.1.9.16.6.3");

	public static final CommitmentType proofOfOrigin = new CommitmentType(
			"proofOfOrigin", "1.2.840.113549.1.9.16.6.1");

	public static final CommitmentType proofOfReceipt = new CommitmentType(
			"proofOfReceipt", "1.2.840.113549.1.9.16.6.2");

	public static final CommitmentType proofOfSender = new CommitmentType(
			"proofOfSender", "1.2.840.113549.1.9.16.6.4");

	/**
	 * The dotted OID string from the constructor, returned unchanged by getOid.
	 */
	private String oid;

	public CommitmentType(String name, String oid) {
		super(name);
		this.oid = oid;
	}

	public String getOid() {
		return oid;
	}
}
