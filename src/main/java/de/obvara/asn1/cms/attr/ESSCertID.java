package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * ESSCertID ::= SEQUENCE { certHash Hash (SHA-1), issuerSerial IssuerSerial
 * OPTIONAL }
 */
public class ESSCertID extends ASN1Based {

	public static class Factory<T extends ESSCertID> extends ASN1Based.Factory<T> {
	}

	public static final Factory<ESSCertID> FACTORY = new Factory<ESSCertID>();

	/**
	 * SHA-1
	 */
	public static final String OID_SHA1 = "1.3.14.3.2.26";

	public ESSCertID() {
		super();
	}

	/**
	 * The index of the hash (after a hash algorithm, if any).
	 */
	protected int getCertHashIndex() {
		// The hash is found by type, not by position, so ESSCertIDv2 with a leading hash algorithm
		// uses the same accessors.
		ASN1ValueHolder holder = getValueHolder();
		for (int i = 0; i < holder.size(); i++) {
			ASN1ValueHolder child = holder.getChild(i);
			if (child != null && ASN1Tools.isInstanceOf(child, ASN1OctetString.class)) {
				return i;
			}
		}
		// -1 when no OCTET STRING is present, e.g. on a new empty instance.
		return -1;
	}

	public byte[] getCertHash() {
		int index = getCertHashIndex();
		return index < 0 ? null : getValueHolder().getChild(index).toDEROctetString().getOctets();
	}

	/**
	 * The OID of the hash algorithm (always SHA-1 here).
	 */
	public String getHashAlgorithmOID() {
		// Version 1 has no algorithm field; its hash is SHA-1 by definition.
		return OID_SHA1;
	}

	/**
	 * The issuer and serial number or null.
	 */
	public IssuerSerial getIssuerSerial() {
		int index = getCertHashIndex();
		// The issuer serial is the element right after the hash: with the hash at index 1 (v2 with
		// algorithm) it is read from index 2.
		return index < 0 ? null : IssuerSerial.FACTORY.create(getValueHolder().getChild(index + 1));
	}

	/**
	 * The index the hash is written to when there is none yet.
	 */
	protected int getNewCertHashIndex() {
		// Zero because version 1 has nothing before the hash; ESSCertIDv2 overrides this.
		return 0;
	}

	public void setCertHash(byte[] hash) {
		int index = getCertHashIndex();
		// Insert, not set, so a leading algorithm identifier is not overwritten.
		if (index < 0) {
			getValueHolder().insertChild(getNewCertHashIndex(), new DEROctetString(hash));
		} else {
			getValueHolder().setChild(index, new DEROctetString(hash));
		}
	}

	/**
	 * Set the issuer and serial number (after the hash).
	 */
	public void setIssuerSerial(IssuerSerial issuerSerial) {
		int index = getCertHashIndex();
		if (index < 0) {
			// The issuer serial is placed relative to the hash, so its index is unknown until the
			// hash exists.
			throw new IllegalStateException("set the certificate hash first");
		}
		getValueHolder().setChild(index + 1, issuerSerial);
	}
}
