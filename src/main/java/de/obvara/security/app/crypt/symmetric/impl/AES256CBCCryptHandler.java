/*
 * Supplies AES with a 256-bit key in CBC mode to CommonParameterizedCryptHandler via overrides
 * that return constants. The constructor only forwards the device, and the class holds no state.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The AES crypt handler with 256bit in CBC mode.
 */
public class AES256CBCCryptHandler extends CommonParameterizedCryptHandler {

	/**
	 * Padded to whole 16-byte blocks: a 20-byte input becomes 32, and an exact 32-byte input
	 * becomes 48 because PKCS5 always adds at least one byte.
	 */
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * The AES OID
	 */
	public static final String OID = "2.16.840.1.101.3.4.1.42"; //$NON-NLS-1$

	protected static final String KEY_ALGORITHM = "AES"; //$NON-NLS-1$

	/**
	 * Passed to the parent by getParameterAlgorithm; the ECB handlers do not provide it.
	 */
	protected static final String PARAMETER_ALGORITHM = "AES"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public AES256CBCCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-256 (CBC)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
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
		// 256 bits, a 32-byte key. Only this value, the OID and the name tell this handler apart
		// from the 128- and 192-bit CBC handlers.
		return 256;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}
}
