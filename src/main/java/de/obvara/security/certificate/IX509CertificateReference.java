package de.obvara.security.certificate;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * A reference to a certificate by its names and serial number, as the holder and issuer of an
 * attribute certificate name their public key certificates.
 */
public interface IX509CertificateReference {

	public boolean[] getIssuerUniqueID();

	public X500Principal getIssuerX500Principal();

	public BigInteger getSerialNumber();

	/**
	 * Null when the reference names no subject, only an issuer and a serial.
	 */
	public X500Principal getSubjectX500Principal();
}
