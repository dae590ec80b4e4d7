package de.obvara.security.standard.validation.commonpki;

import java.io.IOException;
import java.security.PublicKey;

/**
 * The parameters of a signature key that decide how long its algorithm is suitable: the
 * algorithm and the key size.
 */
public interface ISignatureAlgorithmInfo {

	/**
	 * The algorithm name that, together with the key size, decides how long the key stays
	 * suitable.
	 */
	public String getAlgorithmName();

	/**
	 * The key size in bits.
	 */
	public int getKeySize() throws IOException;

	public PublicKey getPublicKey();
}
