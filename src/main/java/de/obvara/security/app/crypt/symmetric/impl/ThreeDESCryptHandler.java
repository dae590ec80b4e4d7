/*
 * Supplies triple DES (DESede) in CBC mode to CommonParameterizedCryptHandler through overrides
 * that each return a constant. The constructor only hands the device to the parent.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The 3DES crypt handler.
 * 
 */
public class ThreeDESCryptHandler extends CommonParameterizedCryptHandler {

	private static final String PARAMETER_ALGORITHM = "DESede"; //$NON-NLS-1$

	private static final String KEY_ALGORITHM = "DESede"; //$NON-NLS-1$

	/**
	 * DES blocks are 8 bytes, so PKCS5 padding rounds 20 bytes up to 24, and an exact 16 bytes
	 * also becomes 24.
	 */
	private static final String CIPHER_ALGORITHM = "DESede/CBC/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * The 3DES Algorithm OID
	 * 
	 */
	public final static String OID = "1.2.840.113549.3.7"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public ThreeDESCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		// Unlike the AES labels, this name carries neither mode nor key size; CBC comes only from
		// CIPHER_ALGORITHM.
		return "3DES"; //$NON-NLS-1$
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
		// 192 bits is 24 bytes, three 8-byte DES keys.
		return 192;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}

}
