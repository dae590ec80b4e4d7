/*
 * Builds ECDH keys through the provider registered as "BC": a private key from the scalar s, a
 * public key from the point w, or a fresh key pair, each on the curve given by the parameter spec.
 * Every method looks up its factory or generator by name on each call, so the provider must be
 * registered beforehand or a GeneralSecurityException results.
 */
package de.obvara.security.algorithm.ec;

import de.obvara.tools.crypto.CryptoTools;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * Several miscellaneous functions required for EC
 * 
 */
public class EcdhTools {

	public static ECPrivateKey createPrivateKey(ECParameterSpec params,
			BigInteger s) throws GeneralSecurityException {
		KeyFactory keyFactory = KeyFactory.getInstance("ECDH", "BC");
		PrivateKey privateKey = keyFactory.generatePrivate(new ECPrivateKeySpec(
				s, params));
		return (ECPrivateKey) privateKey;
	}

	public static ECPublicKey createPublicKey(ECParameterSpec params, ECPoint w)
			throws GeneralSecurityException {
		KeyFactory keyFactory = KeyFactory.getInstance("ECDH", "BC");
		PublicKey publicKey = keyFactory.generatePublic(new ECPublicKeySpec(w,
				params));
		return (ECPublicKey) publicKey;
	}

	public static KeyPair generateKeyPair(ECParameterSpec params)
			throws GeneralSecurityException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("ECDH",
				"BC");
		// The generator is seeded from CryptoTools rather than the provider's default random
		// source, and initialization has to precede generateKeyPair.
		keyPairGenerator.initialize(params, CryptoTools.createSecureRandom());
		return keyPairGenerator.generateKeyPair();
	}

}
