/*
 * Identifies a certificate by its issuer name at index 0 and its serial number at index 1. create
 * fills both positions of a new instance, and matches compares the stored pair with another one.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber
 * CertificateSerialNumber }
 */
public class IssuerAndSerialNumber extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<IssuerAndSerialNumber> {
	}

	public static final Factory FACTORY = new Factory();

	static public IssuerAndSerialNumber create(Name issuer, CertificateSerialNumber serialNumber) {
		IssuerAndSerialNumber result = FACTORY.createNew();
		result.setIssuer(issuer);
		result.setSerialNumber(serialNumber);
		return result;
	}

	public IssuerAndSerialNumber() {
		super();
	}

	public Name getIssuer() {
		return Name.FACTORY.create(getValueHolder().getChild(0));
	}

	public CertificateSerialNumber getSerialNumber() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * true if issuer (compared as X.500 name) and serial number match.
	 */
	public boolean matches(Name issuer, CertificateSerialNumber serialNumber) {
		Name myIssuer = getIssuer();
		CertificateSerialNumber mySerial = getSerialNumber();
		// A missing part on either side gives false rather than an exception.
		if (myIssuer == null || mySerial == null || issuer == null || serialNumber == null) {
			return false;
		}
		// Serial values are compared first, so a differing serial skips the conversion of both
		// issuers to X.500 names.
		return mySerial.getValue().equals(serialNumber.getValue())
				&& myIssuer.toX500Name().equals(issuer.toX500Name());
	}

	public void setIssuer(Name issuer) {
		getValueHolder().setChild(0, issuer);
	}

	public void setSerialNumber(CertificateSerialNumber serialNumber) {
		getValueHolder().setChild(1, serialNumber);
	}

	@Override
	public String toString() {
		// Requires a serial number at index 1, because its value is read without a null check.
		return "issuer=" + getIssuer() + ",serialNumber=" + getSerialNumber().getValue();
	}
}
