/*
 * Read-write positional view of an IssuerSerial: issuer names at child 0, serial at child 1 and an
 * optional unique id after them; the setters replace those children in place.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;

import org.bouncycastle.asn1.DERBitString;

/**
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serial
 * CertificateSerialNumber, issuerUID UniqueIdentifier OPTIONAL }
 */
public class IssuerSerial extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<IssuerSerial> {
	}

	public static final Factory FACTORY = new Factory();

	public IssuerSerial() {
		super();
	}

	public GeneralNames getIssuer() {
		return GeneralNames.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * The issuer unique id (a BIT STRING) or null.
	 */
	public DERBitString getIssuerUniqueId() {
		// The optional BIT STRING is found from index 2 by type through getNextTyped; a null
		// holder returns null.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(2, DERBitString.class);
		return holder == null ? null : holder.toDERBitString();
	}

	public CertificateSerialNumber getSerial() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setIssuer(GeneralNames issuer) {
		// Writes to the same index getIssuer reads, so the issuer-then-serial order of the
		// sequence is kept.
		getValueHolder().setChild(0, issuer);
	}

	public void setSerial(CertificateSerialNumber serial) {
		getValueHolder().setChild(1, serial);
	}
}
