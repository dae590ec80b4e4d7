package de.obvara.tr3110.pace;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The key derivation function of TR-03110 (KDF(K, r, c) = H(K || r || c)) with the cipher and
 * MAC of one cipher suite for secure messaging.
 */
public abstract class KeyDerivationFunction {

	/** Counter for the encryption key */
	public static final int COUNTER_ENC = 1;

	/** Counter for the MAC key */
	public static final int COUNTER_MAC = 2;

	/** Counter for the password key */
	public static final int COUNTER_PI = 3;

	/**
	 * Subclasses take their MACs from "BC", so the provider is registered once. createDigest runs
	 * here so that a missing digest fails at construction; an override must not depend on subclass
	 * fields.
	 */
	protected KeyDerivationFunction() throws GeneralSecurityException {
		if (Security.getProvider("BC") == null) { //$NON-NLS-1$
			Security.addProvider(new BouncyCastleProvider());
		}
		// check the algorithms are available
		createDigest();
	}

	/**
	 * A cipher for secure messaging with the encryption key, initialized for
	 * <code>mode</code> with the IV belonging to the send sequence counter <code>ssc</code>.
	 */
	public abstract Cipher createCipher(int mode, byte[] ssc, byte[] keyEnc) throws GeneralSecurityException;

	protected abstract MessageDigest createDigest() throws GeneralSecurityException;

	/**
	 * A MAC with the MAC key, having processed the send sequence counter <code>ssc</code>.
	 */
	public abstract Mac createMac(byte[] ssc, byte[] keyMac) throws GeneralSecurityException;

	/**
	 * KDF(secret, nonce, counter), cut to the key length.
	 */
	public byte[] deriveKey(byte[] secret, byte[] nonce, int counter) throws GeneralSecurityException {
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		input.write(secret, 0, secret.length);
		// A null nonce is left out, which gives H(K || c).
		if (nonce != null) {
			input.write(nonce, 0, nonce.length);
		}
		// The counter is written as 4 bytes big-endian, e.g. 3 becomes 00 00 00 03.
		input.write((counter >>> 24) & 0xff);
		input.write((counter >>> 16) & 0xff);
		input.write((counter >>> 8) & 0xff);
		input.write(counter & 0xff);
		byte[] hash = createDigest().digest(input.toByteArray());
		// The key length must not exceed the hash length. SHA-1 gives 20 bytes for 16 byte keys;
		// SHA-256 gives 32 bytes for 24 or 32 byte keys.
		byte[] key = new byte[getKeyLength()];
		System.arraycopy(hash, 0, key, 0, key.length);
		return key;
	}

	public abstract int getCipherBlockLength();

	/**
	 * The key length in bytes.
	 */
	public abstract int getKeyLength();

	public int getMacBlockLength() {
		return getCipherBlockLength();
	}
}
