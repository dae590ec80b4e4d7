/*
 * Raw RSA operations, key storage and signature checking. encrypt and decrypt apply the bare
 * modular exponentiation through the "BC" provider without padding; checkKeys and validate build
 * on them, and validate uses the public-key operation to recover the signed block and hands it to
 * an IEncoding for comparison with the digest. Keys are stored through an ILocator as X.509 or
 * PKCS#8 bytes, with the private key passing through an ICryptdec, so loading has to use the same
 * ICryptdec that saved it.
 */
package de.obvara.security.algorithm.rsa;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.encoding.NoopEncoding;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Several miscellaneous functions required for RSA
 * 
 */

public class RsaTools {

	/**
	 * RSA with ECB mode and PKCS#1 padding, used as fallback
	 */
	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	/**
	 * RSA without block mode and PKCS#1 padding, preferred variant
	 */
	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Throws IllegalArgumentException on the first of ten random round trips that fails to
	 * reproduce its input, which shows that the two keys do not belong together.
	 */
	static public void checkKeys(PublicKey publicKey, PrivateKey privateKey)
			throws Exception {
		Random r = new Random();
		byte[] orig = new byte[100];
		// Raw RSA only round-trips values below the modulus, so these 100-byte (800-bit) blocks
		// suit keys whose modulus is longer than 800 bits.
		for (int i = 0; i < 10; i++) {
			r.nextBytes(orig);
			// A nonzero first byte keeps the data length when leading zero bytes are stripped.
			orig[0] = (byte) (orig[0] | 1);
			byte[] encrypted = encrypt(orig, publicKey);
			byte[] cmp = decrypt(encrypted, privateKey);
			if (!Arrays.equals(orig, cmp)) {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Perform a RSA raw decryption using provided key
	 * 
	 */
	static public byte[] decrypt(byte[] input, Key key)
			throws GeneralSecurityException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(input);
		} catch (RuntimeException e) {
			// Runtime failures from the provider are rewrapped so that callers only have to handle
			// GeneralSecurityException.
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Perform a RSA raw encryption using provided key
	 * 
	 */
	static public byte[] encrypt(byte[] input, Key key)
			throws GeneralSecurityException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(input);
		} catch (RuntimeException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Return the expected value byte size of signature values for given key
	 * 
	 */
	static public int getExpectedSignatureSize(PublicKey key) {
		// A raw RSA signature is exactly one modulus long, so the key byte size is the expected
		// size.
		return getKeyByteSize(key);
	}

	static public int getKeyBitSize(PublicKey key) {
		return ((RSAPublicKey) key).getModulus().bitLength();
	}

	static public int getKeyByteSize(PublicKey key) {
		// Rounds bits up to whole bytes: a 2048-bit modulus gives (2048+7)/8 = 256, and a 2047-bit
		// modulus also gives 256.
		return (getKeyBitSize(key) + 7) / 8;
	}

	static public PrivateKey loadPrivateKey(ILocator locator, ICryptdec cryptdec)
			throws IOException, GeneralSecurityException {
		byte[] privateKey = LocatorTools.getBytes(locator);
		// The stored bytes go through cryptdec before parsing, the inverse of savePrivateKey; the
		// result must be PKCS#8 DER or generatePrivate throws InvalidKeySpecException.
		byte[] decomrpesseddata = cryptdec.decrypt(privateKey);
		// Uses the default provider lookup for RSA, unlike the cipher methods, which name "BC".
		KeyFactory fact = KeyFactory.getInstance("RSA");
		PrivateKey priv = fact.generatePrivate(new PKCS8EncodedKeySpec(
				decomrpesseddata));
		return priv;
	}

	static public PublicKey loadPublicKey(ILocator locator) throws IOException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		byte[] publickey = LocatorTools.getBytes(locator);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
				publickey));
		return pubKey;
	}

	/**
	 * find a cipher for RSA/NONE/PKCS1PADDING or RSA/ECB/PKCS1PADDING for
	 * <provider>.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	static public Cipher lookupRSACipher() throws NoSuchAlgorithmException {
		return lookupRSACipher("BC");
	}

	/**
	 * find a cipher for RSA/NONE/PKCS1PADDING or RSA/ECB/PKCS1PADDING for
	 * <provider>.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	static public Cipher lookupRSACipher(String provider)
			throws NoSuchAlgorithmException {
		try {
			try {
				// If the NONE mode is missing, the ECB form is tried. A NoSuchPaddingException
				// from this first attempt is not caught here, so it skips the fallback and
				// surfaces as NoSuchAlgorithmException.
				return Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException e) {
				return Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException e) {
			// An unknown provider name is treated as a setup error and thrown unchecked.
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	static public void savePrivateKey(ILocator locator, PrivateKey privateKey,
			ICryptdec cryptdec) throws IOException, GeneralSecurityException {
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec5 = new PKCS8EncodedKeySpec(
				privateKey.getEncoded());
		// The stream is closed in the finally block even when encryption or writing fails.
		OutputStream out = locator.getOutputStream();
		try {
			byte[] cryptData = cryptdec.encrypt(pkcs8EncodedKeySpec5
					.getEncoded());
			out.write(cryptData);
		} finally {
			out.close();
		}

	}

	static public void savePublicKey(ILocator locator, PublicKey publicKey)
			throws IOException {
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
				publicKey.getEncoded());
		OutputStream out = locator.getOutputStream();
		try {
			out.write(x509EncodedKeySpec.getEncoded());
		} finally {
			out.close();
		}
	}

	/**
	 * Check if the signature value matches the digest using only the public
	 * key
	 * 
	 */
	static public boolean validate(byte[] signValue, PublicKey publicKey,
			AlgorithmParameterSpec spec, byte[] digest)
			throws GeneralSecurityException, IOException {
		// A missing digest or signature gives false rather than an exception.
		if (digest == null) {
			return false;
		}
		if (signValue == null) {
			return false;
		}
		// Applying the public key to the signature recovers the padded block that was signed.
		byte[] plain = encrypt(signValue, publicKey);
		// The encoding comes from the spec first, is then guessed from the recovered block, and
		// finally falls back to NoopEncoding, so match is never called on null.
		IEncoding encoding = EncodingTools.createEncoding(spec);
		if (encoding == null) {
			encoding = EncodingTools.guessEncoding(plain);
		}
		if (encoding == null) {
			encoding = new NoopEncoding();
		}
		return encoding.match(digest, plain);
	}

	private RsaTools() {
		super();
	}
}
