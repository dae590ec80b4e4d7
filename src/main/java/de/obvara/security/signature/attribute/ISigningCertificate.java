/*
 * Identifies a signing certificate by its digest, issuer name and serial number.
 */
package de.obvara.security.signature.attribute;

import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

public interface ISigningCertificate {

	public IDigest getDigest();

	public String getIssuerName();

	public BigInteger getSerialNumber();

}
