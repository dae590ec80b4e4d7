package de.obvara.security.certificate;

/**
 * An object that holds a public key certificate (a principal, a signer, a key entry).
 */
public interface IX509PublicKeyCertificateOwner {

	/**
	 * The public key certificate this object holds.
	 */
	public IX509PublicKeyCertificate getX509PublicKeyCertificate();
}
