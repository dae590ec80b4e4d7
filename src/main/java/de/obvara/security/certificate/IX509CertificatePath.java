package de.obvara.security.certificate;

import java.util.List;

/**
 * An ordered certificate path from a trust anchor to a leaf certificate.
 */
public interface IX509CertificatePath {

	/**
	 * The certificate at the 1-based index: 1 is the root, {@link #size()} the leaf.
	 */
	public IX509Certificate getCertificate(int i);

	/**
	 * The certificate in the path that issued <code>certificate</code>, or null.
	 */
	public IX509PublicKeyCertificate getIssuerCertificate(IX509Certificate certificate);

	/**
	 * Same as getCertificate(size()).
	 */
	public IX509Certificate getLeafCertificate();

	public List getPath();

	/**
	 * Same as getCertificate(1).
	 */
	public IX509Certificate getRootCertificate();

	public int size();
}
