/*
 * Produces the PEM block for a private key through BouncyCastle's JcaMiscPEMGenerator, encrypting
 * it when both an algorithm and a password are given. The constructors only store their inputs,
 * and generate builds the encryptor and the block on every call, so one instance can be asked
 * repeatedly.
 */
package de.obvara.security.openssl;

import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;
import java.security.SecureRandom;

import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Generates the traditional OpenSSL PEM object of a private key ("RSA PRIVATE KEY", ...),
 * encrypted with the algorithm (e.g. "DES-EDE3-CBC") and password given, unencrypted without a
 * password.
 */
public class PEMPrivateKeyGenerator implements PemObjectGenerator {

	private final String algorithm;

	private final Secret password;

	private final PrivateKey privateKey;

	private final SecureRandom random;

	public PEMPrivateKeyGenerator(PrivateKey privateKey) {
		this(privateKey, null, null, null);
	}

	public PEMPrivateKeyGenerator(PrivateKey privateKey, String algorithm, Secret password, SecureRandom random) {
		super();
		this.privateKey = privateKey;
		this.algorithm = algorithm;
		this.password = password;
		// A null random source is replaced by a fresh SecureRandom, which the encryptor builder
		// receives for any random bytes it needs.
		this.random = random == null ? new SecureRandom() : random;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		// The encryptor stays null, and the key is written unencrypted, whenever the algorithm or
		// the password is null; the one-argument constructor passes null for both.
		PEMEncryptor encryptor = null;
		if (algorithm != null && password != null) {
			encryptor = new JcePEMEncryptorBuilder(algorithm).setSecureRandom(random).build(password.getChars());
		}
		try {
			return new JcaMiscPEMGenerator(privateKey, encryptor).generate();
		} catch (java.io.IOException e) {
			// IO failures inside the BouncyCastle generator surface as PemGenerationException,
			// keeping the cause.
			throw new PemGenerationException("cannot encode private key: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
