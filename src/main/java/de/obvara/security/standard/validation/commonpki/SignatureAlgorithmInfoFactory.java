/*
 * Hands out one shared factory through get() and builds algorithm info from a certificate's or a
 * bare public key's algorithm name.
 */
package de.obvara.security.standard.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PublicKey;

public class SignatureAlgorithmInfoFactory {

	private final static SignatureAlgorithmInfoFactory ACTIVE = new SignatureAlgorithmInfoFactory();

	public static SignatureAlgorithmInfoFactory get() {
		return ACTIVE;
	}

	protected SignatureAlgorithmInfoFactory() {
		super();
	}

	public ISignatureAlgorithmInfo createInfo(IX509PublicKeyCertificate ee) {
		return createInfo(ee.getPublicKey());
	}

	public ISignatureAlgorithmInfo createInfo(PublicKey key) {
		// Any algorithm name containing "RSA" qualifies; every other key yields null, which
		// callers must handle.
		if (key.getAlgorithm().indexOf("RSA") >= 0) {
			return new RSASignatureAlgorithmInfo(key);
		}
		return null;
	}

}
