/*
 * Reads the PKCS#15 token info by looking up members of its SEQUENCE. Tagged members are found by
 * context tag number; untagged ones are found by ASN.1 type from a start index. Text comes from
 * string types or from UTF-8 decoded octets. The serial number is rendered as lowercase hex. The
 * supported algorithm list is decoded on each call and searched by reference.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * The PKCS#15 token info (EF.TokenInfo): SEQUENCE { version, serialNumber OCTET STRING,
 * manufacturerID UTF8String OPTIONAL, label [0] OPTIONAL, tokenflags BIT STRING, ...,
 * supportedAlgorithms [2] OPTIONAL, issuerId [3] OPTIONAL, ... }.
 */
public class CardInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CardInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public CardInfo() {
		super();
	}

	/**
	 * String types are returned as they are and an OCTET STRING is decoded as UTF-8; anything
	 * else, null included, gives null.
	 */
	private static String text(ASN1Primitive primitive) {
		if (primitive instanceof ASN1String) {
			return ((ASN1String) primitive).getString();
		}
		if (primitive instanceof ASN1OctetString) {
			return new String(((ASN1OctetString) primitive).getOctets(), StandardCharsets.UTF_8);
		}
		return null;
	}

	/**
	 * Finds the first member tagged [tagNo], searching from index 0, and returns its content; null
	 * when there is none.
	 */
	private ASN1Primitive tagged(int tagNo) {
		ASN1TaggedHolder holder = getValueHolder().getNextTagged(0, tagNo);
		if (holder == null) {
			return null;
		}
		return ASN1TaggedObject.getInstance(holder.toASN1Primitive()).getObject();
	}

	/**
	 * The issuer id ([3]), or <code>null</code>.
	 */
	public String getIssuer() {
		return text(tagged(3));
	}

	/**
	 * The token label ([0] or an untagged UTF8String after the manufacturer), or
	 * <code>null</code>.
	 */
	public String getLabel() {
		return text(tagged(0));
	}

	/**
	 * The manufacturer id, or <code>null</code>.
	 */
	public String getManufacturerID() {
		// Starts after version and serialNumber and stops at the first tagged member, so a string
		// after the label [0] is not taken as the manufacturer.
		for (int i = 2; i < size(); i++) {
			ASN1Primitive primitive = getValueHolder().getChild(i).toASN1Primitive();
			if (primitive instanceof ASN1String) {
				return ((ASN1String) primitive).getString();
			}
			if (primitive instanceof ASN1TaggedObject) {
				break;
			}
		}
		return null;
	}

	/**
	 * The serial number in hex.
	 */
	public String getSerialNumber() {
		// Takes the first OCTET STRING from index 1; each byte gives two lowercase hex digits,
		// e.g. 0x0A 0xFF gives 0aff.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(1, ASN1OctetString.class);
		if (holder == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : ((ASN1OctetString) holder.toASN1Primitive()).getOctets()) {
			sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * The supported algorithm with <code>reference</code>, or <code>null</code>.
	 */
	public AlgorithmInfo getSupportedAlgorithm(int reference) {
		ASN1TaggedHolder holder = getValueHolder().getNextTagged(0, 2);
		if (holder == null) {
			return null;
		}
		ASN1Sequence algorithms;
		try {
			// [2] is read as implicitly tagged, so its content is taken as a SEQUENCE of
			// AlgorithmInfo; content that does not fit gives null instead of an exception.
			algorithms = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(holder.toASN1Primitive()), false);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (ASN1Encodable item : algorithms) {
			AlgorithmInfo info = AlgorithmInfo.FACTORY.create(item);
			// The first entry whose reference matches is returned; a null from the factory is
			// skipped.
			if (info != null && info.getReference() == reference) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("serialNumber", getSerialNumber(), null); //$NON-NLS-1$
		pp.appendMember("manufacturerID", getManufacturerID(), null); //$NON-NLS-1$
		pp.appendMember("label", getLabel(), null); //$NON-NLS-1$
		pp.appendMember("issuerId", getIssuer(), null); //$NON-NLS-1$
	}
}
