/*
 * Bundles a private key with its certificate chain, the key's own certificate first. The chain
 * array is copied on the way in and on every read, so nobody holding an array can change the
 * stored chain.
 */
package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PrivateKey;

/**
 * A private key with its certificate and the certificate chain up to the root.
 */
public class KeyCertificatePair {

	private final IX509PublicKeyCertificate[] certificateChain;

	private final PrivateKey privateKey;

	public KeyCertificatePair(PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
		this(privateKey, new IX509PublicKeyCertificate[] { certificate });
	}

	/**
	 * @param certificateChain
	 *            the key's certificate first
	 */
	public KeyCertificatePair(PrivateKey privateKey, IX509PublicKeyCertificate[] certificateChain) {
		super();
		this.privateKey = privateKey;
		// A null chain becomes an empty array, so getCertificate then returns null instead of
		// failing on index 0.
		this.certificateChain = certificateChain == null ? new IX509PublicKeyCertificate[0] : certificateChain.clone();
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificateChain.length == 0 ? null : certificateChain[0];
	}

	public IX509PublicKeyCertificate[] getCertificateChain() {
		return certificateChain.clone();
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
