package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * ESSCertIDv2 ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier DEFAULT
 * {algorithm id-sha256}, certHash Hash, issuerSerial IssuerSerial OPTIONAL }
 */
public class ESSCertIDv2 extends ESSCertID {

	public static class Factory extends ESSCertID.Factory<ESSCertIDv2> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * SHA-256, the default hash algorithm
	 */
	public static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";

	public ESSCertIDv2() {
		super();
	}

	/**
	 * The hash algorithm, SHA-256 when absent.
	 */
	@Override
	public String getHashAlgorithmOID() {
		ASN1ValueHolder first = getValueHolder().getChild(0);
		// A SEQUENCE at index 0 counts as the hash algorithm only when the hash is not the first
		// element.
		if (first != null && first.isSequence() && getCertHashIndex() != 0) {
			return AlgorithmIdentifier.FACTORY.create(first).getAlgorithm();
		}
		return OID_SHA256;
	}

	@Override
	protected int getNewCertHashIndex() {
		ASN1ValueHolder first = getValueHolder().getChild(0);
		// With an encoded algorithm at index 0 the hash goes to index 1, e.g. after
		// setHashAlgorithmOID with a non-default OID.
		return first != null && first.isSequence() ? 1 : 0;
	}

	/**
	 * Set the hash algorithm; the default SHA-256 is not encoded (DER).
	 */
	public void setHashAlgorithmOID(String oid) {
		ASN1ValueHolder first = getValueHolder().getChild(0);
		boolean present = first != null && first.isSequence() && getCertHashIndex() != 0;
		// DER leaves DEFAULT values out, so setting SHA-256 removes an encoded algorithm instead
		// of writing it.
		if (OID_SHA256.equals(oid)) {
			if (present) {
				getValueHolder().removeChild(0);
			}
			return;
		}
		if (present) {
			getValueHolder().setChild(0, AlgorithmIdentifier.create(oid));
		} else {
			// Insert keeps an existing hash and issuer serial after the new algorithm.
			getValueHolder().insertChild(0, AlgorithmIdentifier.create(oid));
		}
	}
}
