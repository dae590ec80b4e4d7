package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The AES crypt handler with 128bit in ECB mode.
 */
public class AES128ECBCryptHandler extends CommonCryptHandler {

	protected static final String KEY_ALGORITHM = "AES"; //$NON-NLS-1$

	/**
	 * ECB uses no IV, and this handler defines no parameter algorithm. PKCS5 padding rounds the
	 * output up to a multiple of 16: 20 bytes become 32.
	 */
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * The AES128-ECB Algorithm OID
	 * 
	 */
	public final static String OID = "2.16.840.1.101.3.4.1.1"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public AES128ECBCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-128 (ECB)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
		// The final arc 1 is the 128-bit ECB entry, matching CIPHER_ALGORITHM.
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
		// Bits, not bytes: a 16-byte AES key.
		return 128;
	}

}
