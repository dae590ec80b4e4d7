package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation for 2-key 3DES (SHA-1): 3DES-CBC encryption with a zero IV and the retail MAC
 * (ISO 9797-1 algorithm 3).
 */
public class KeyDerivationFunction3DES112 extends KeyDerivationFunction {

	public KeyDerivationFunction3DES112() throws GeneralSecurityException {
		super();
	}

	@Override
	public Cipher createCipher(int mode, byte[] ssc, byte[] keyEnc) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding"); //$NON-NLS-1$
		// The IV is eight zero bytes; ssc goes only into the MAC.
		cipher.init(mode, new SecretKeySpec(desede(keyEnc), "DESede"), new IvParameterSpec(new byte[8])); //$NON-NLS-1$
		return cipher;
	}

	@Override
	protected MessageDigest createDigest() throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
	}

	@Override
	public Mac createMac(byte[] ssc, byte[] keyMac) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("ISO9797ALG3MAC", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
		mac.init(new SecretKeySpec(keyMac, "DESede")); //$NON-NLS-1$
		if (ssc != null) {
			// The counter enters the MAC first, so callers add the message afterwards.
			mac.update(ssc);
		}
		return mac;
	}

	/**
	 * K1 K2 K1 from a 16 byte key.
	 */
	private static byte[] desede(byte[] key) {
		// A 16 byte key k becomes k[0..15] || k[0..7], 24 bytes in all; a shorter key makes
		// arraycopy throw.
		byte[] result = new byte[24];
		System.arraycopy(key, 0, result, 0, 16);
		System.arraycopy(key, 0, result, 16, 8);
		return result;
	}

	@Override
	public int getCipherBlockLength() {
		return 8;
	}

	@Override
	public int getKeyLength() {
		return 16;
	}
}
