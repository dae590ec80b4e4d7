package de.obvara.security.algorithm.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.tools.yalf.api.Level;

import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Helpers to verify signature algorithms.
 * <p>
 * 
 * 
 * @category utility
 */
public class PpkTools {

	public static int getExpectedSignatureSize(PublicKey publicKey) {
		String algorithm = publicKey.getAlgorithm();
		if (isSignatureAlgorithmRSA(algorithm)) {
			return RsaTools
					.getExpectedSignatureSize(publicKey);
		}
		// Any key that is not RSA is treated as ECDSA here, with no check; 2 bytes are added on
		// top of the EcdsaTools size.
		return EcdsaTools.getExpectedSignatureSize(publicKey) + 2;
	}

	public static int getKeyBitSize(PublicKey publicKey) {
		String algorithm = publicKey.getAlgorithm();
		if (isSignatureAlgorithmRSA(algorithm)) {
			return RsaTools.getKeyBitSize(publicKey);
		}
		if (isSignatureAlgorithmECDSA(algorithm)) {
			return EcTools.getKeyBitSize(publicKey);
		}
		// Unsupported key types yield -1; getKeyByteSize then rounds (-1 + 7) / 8 to 0.
		return -1;
	}

	public static int getKeyByteSize(PublicKey publicKey) {
		// Rounds bits up to whole bytes, for example 521 bits give (521 + 7) / 8 = 66 bytes.
		return (getKeyBitSize(publicKey) + 7) / 8;
	}

	public static boolean isSignatureAlgorithmECDSA(String algorithm) {
		return "EC".equals(algorithm) || "ECDSA".equals(algorithm);
	}

	public static boolean isSignatureAlgorithmRSA(String algorithm) {
		// RSASSA-PSS keys take the same RSA path, so the PSS parameters must come in through
		// algorithmParameterSpec.
		return "RSA".equals(algorithm) || "RSASSA-PSS".equals(algorithm);
	}

	/**
	 * Verify that the given signature matches the given data with the given key.
	 * 
	 * @param clear
	 *            The clear data to verify
	 * @param publicKey
	 *            The public key to use for verification
	 * @param signedCdata
	 *            The signed data.
	 * @return Returns whether the signature is valid or not. false is also
	 *         returned if the verification fails with an exception or the key
	 *         algorithm is not supported.
	 */
	public static boolean validate(byte[] clear, PublicKey publicKey,
			AlgorithmParameterSpec algorithmParameterSpec, byte[] signedCdata) {
		// Every exception, runtime ones included, is logged at trace level and reported as an
		// invalid signature, so callers cannot tell an error apart from a mismatch.
		try {
			String algorithm = publicKey.getAlgorithm();
			if (isSignatureAlgorithmRSA(algorithm)) {
				return RsaTools.validate(clear, publicKey,
						algorithmParameterSpec, signedCdata);
			} else if (isSignatureAlgorithmECDSA(algorithm)) {
				return EcdsaTools.validate(clear, publicKey,
						algorithmParameterSpec, signedCdata);
			} else {
				return false;
			}
		} catch (Exception ex) {
			PACKAGE.Log.log(Level.TRACE, "Validation failed with message:"
					+ ex.getLocalizedMessage(), ex);
			return false;
		}
	}
}
