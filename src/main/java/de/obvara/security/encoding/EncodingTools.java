package de.obvara.security.encoding;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * Helpers to find the encoding of RSA blocks.
 */
public class EncodingTools {

	/**
	 * The encoding the parameters ask for, null if they ask for none (then PKCS #1 v1.5 applies
	 * by default).
	 */
	public static IEncoding createEncoding(AlgorithmParameterSpec spec) throws GeneralSecurityException {
		if (spec == null) {
			return null;
		}
		if (spec instanceof PSSParameterSpec) {
			return PSSEncoding.createFrom(spec);
		}
		// Only PSS parameters are known; any other spec is rejected rather than ignored.
		throw new java.security.InvalidAlgorithmParameterException("AlgorithmParameterSpec " + spec //$NON-NLS-1$
				+ " not supported"); //$NON-NLS-1$
	}

	/**
	 * The encoding a decrypted RSA block has by its structure (PKCS #1 block type 1 or 2), null
	 * if none is recognized.
	 */
	public static IEncoding guessEncoding(byte[] block) {
		// Eleven bytes are the smallest PKCS #1 v1.5 block: two header bytes, eight padding bytes
		// and the zero separator.
		if (block == null || block.length < 11) {
			return null;
		}
		// The block may have lost its leading zero, in which case it starts directly with the type
		// byte.
		int i = block[0] == 0 ? 1 : 0;
		if (block[i] == 0x01) {
			PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
			try {
				// The decoded message is thrown away. Decoding only checks that the padding is
				// well formed.
				encoding.decode(block);
				return encoding;
			} catch (java.io.IOException e) {
				return null;
			}
		}
		if (block[i] == 0x02) {
			PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
			try {
				encoding.decode(block);
				return encoding;
			} catch (java.io.IOException e) {
				return null;
			}
		}
		return null;
	}

	private EncodingTools() {
	}
}
