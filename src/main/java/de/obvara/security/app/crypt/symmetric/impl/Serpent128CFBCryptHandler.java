package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The Serpent crypt handler with 128bit in CFB mode.
 */
public class Serpent128CFBCryptHandler extends CommonCryptHandler {

	private static final String KEY_ALGORITHM = "Serpent"; //$NON-NLS-1$

	/**
	 * No padding is configured, so CFB output is not extended by a padding block.
	 */
	private static final String CIPHER_ALGORITHM = "Serpent/CFB/NoPadding"; //$NON-NLS-1$

	/**
	 * The Serpent OID
	 */
	public static final String OID = "1.3.6.1.4.1.11591.13.2.4"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public Serpent128CFBCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "Serpent-128 (CFB)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
		// The final arc 4 is the CFB entry in the Serpent OID series. Keep it in step with
		// CIPHER_ALGORITHM.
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
		// Bits, not bytes: a 16-byte Serpent key.
		return 128;
	}

}
