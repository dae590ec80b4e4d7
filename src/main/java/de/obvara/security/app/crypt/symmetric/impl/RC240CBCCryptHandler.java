package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The RC2 crypt handler with 40bit in CBC mode.
 * 
 */
public class RC240CBCCryptHandler extends CommonParameterizedCryptHandler {

	private static final String PARAMETER_ALGORITHM = "RC2"; //$NON-NLS-1$

	private static final String KEY_ALGORITHM = "RC2"; //$NON-NLS-1$

	/**
	 * RC2 has 8-byte blocks, so PKCS5 padding rounds up to a multiple of 8. For example, 5 bytes
	 * become 8, and exactly 8 become 16.
	 */
	private static final String CIPHER_ALGORITHM = "RC2/CBC/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * The RC2 Algorithm OID
	 * 
	 */
	public final static String OID = "1.2.840.113549.3.2"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public RC240CBCCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "RC2-40 (CBC)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
		// This OID names RC2 in CBC mode without a key size, so the 40 comes only from
		// getKeyLength.
		return OID;
	}

	@Override
	protected String getCipherAlgorithm() {
		return CIPHER_ALGORITHM;
	}

	@Override
	public String getKeyAlgorithm() {
		return KEY_ALGORITHM;
	}

	@Override
	public int getKeyLength() {
		// Bits, not bytes: a 5-byte key.
		return 40;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}

}
