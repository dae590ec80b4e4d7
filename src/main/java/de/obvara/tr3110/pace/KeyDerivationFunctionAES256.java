/*
 * Supplies the AES-256 suite to the abstract key derivation: SHA-256 hashes the KDF input,
 * deriveKey keeps all 32 of its bytes, and those keys feed an AES-CBC cipher and an AES-CMAC that
 * both start from the send sequence counter.
 */
package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation for AES-256 (SHA-256): AES-CBC encryption with IV = E(K_enc, SSC) and
 * AES-CMAC.
 */
public class KeyDerivationFunctionAES256 extends KeyDerivationFunction {

	public KeyDerivationFunctionAES256() throws GeneralSecurityException {
		super();
	}

	@Override
	public Cipher createCipher(int mode, byte[] ssc, byte[] keyEnc) throws GeneralSecurityException {
		SecretKeySpec key = new SecretKeySpec(keyEnc, "AES"); //$NON-NLS-1$
		// The IV is the SSC encrypted with the encryption key in ECB mode; with no padding the SSC
		// must be exactly one 16 byte block or doFinal fails.
		Cipher ivCipher = Cipher.getInstance("AES/ECB/NoPadding"); //$NON-NLS-1$
		ivCipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = ivCipher.doFinal(ssc);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //$NON-NLS-1$
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}

	@Override
	protected MessageDigest createDigest() throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
	}

	@Override
	public Mac createMac(byte[] ssc, byte[] keyMac) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("AESCMAC", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
		mac.init(new SecretKeySpec(keyMac, "AES")); //$NON-NLS-1$
		// A null SSC leaves the MAC unprimed.
		if (ssc != null) {
			mac.update(ssc);
		}
		return mac;
	}

	@Override
	public int getCipherBlockLength() {
		return 16;
	}

	@Override
	public int getKeyLength() {
		return 32;
	}
}
