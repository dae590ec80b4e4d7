/*
 * Value holder for one reference to a signing certificate: a digest plus an optional issuer name
 * and serial number, all stored unchecked and returned unchanged by the getters.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

/**
 * The plain {@link ISigningCertificate}: the reference (digest, optionally
 * issuer and serial number) to a signing certificate.
 */
public class SigningCertificate implements ISigningCertificate {

	private final String issuerName;

	private final BigInteger serialNumber;

	private final IDigest digest;

	public SigningCertificate(String issuerName, BigInteger serialNumber, IDigest digest) {
		super();
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public String getIssuerName() {
		return issuerName;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public String toString() {
		// String concatenation prints a null issuer or serial as the text null, giving for example
		// "signing certificate null null"; the digest is left out.
		return "signing certificate " + issuerName + " " + serialNumber; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
