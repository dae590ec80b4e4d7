package de.obvara.security.smartcard.iso.sm;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Secure messaging of ISO 7816-4 with a send sequence counter (as in TR-03110): padding and the
 * factory of the cipher and MAC of the session keys.
 */
public class SecureMessaging {

	/**
	 * Creates the cipher and MAC of a secure messaging session.
	 */
	public interface IAlgorithmFactory {

		/**
		 * A cipher with the session encryption key for <code>mode</code>, its IV derived from
		 * the send sequence counter <code>keySsc</code>.
		 */
		public Cipher createCipher(int mode, byte[] keySsc) throws GeneralSecurityException;

		/**
		 * A MAC with the session MAC key, having processed <code>data</code> (the send
		 * sequence counter).
		 */
		public Mac createMac(byte[] data) throws GeneralSecurityException;

		public int getCipherBlockLength();

		public int getMacBlockLength();
	}

	/**
	 * ISO 7816-4 padding: 80 and zeros up to a multiple of <code>blockLength</code>.
	 */
	public static byte[] pad(byte[] data, int blockLength) {
		// 80 is always appended, so data that is already a whole number of blocks grows by a full
		// block: 8 bytes with block 8 give 16. blockLength must not be 0.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, data.length);
		out.write(0x80);
		while (out.size() % blockLength != 0) {
			out.write(0x00);
		}
		return out.toByteArray();
	}

	/**
	 * Removes ISO 7816-4 padding.
	 */
	public static byte[] unpad(byte[] data) throws GeneralSecurityException {
		// Trailing zeros are stripped and the last remaining byte must be 80, e.g. 41 80 00 00
		// gives 41. Empty or all-zero input fails.
		int i = data.length - 1;
		while (i >= 0 && data[i] == 0x00) {
			i--;
		}
		if (i < 0 || (data[i] & 0xff) != 0x80) {
			throw new GeneralSecurityException("invalid padding"); //$NON-NLS-1$
		}
		byte[] result = new byte[i];
		System.arraycopy(data, 0, result, 0, i);
		return result;
	}

	private SecureMessaging() {
	}
}
