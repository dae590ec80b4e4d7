package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The AES key wrap handler (RFC 3394) with 256bit keys, for wrapping content
 * keys.
 */
public class AES256WrapCryptHandler extends CommonCryptHandler {

	protected static final String KEY_ALGORITHM = "AES"; //$NON-NLS-1$

	private static final String CIPHER_ALGORITHM = "AESWrap"; //$NON-NLS-1$

	/**
	 * The id-aes256-wrap OID
	 * 
	 */
	public final static String OID = "2.16.840.1.101.3.4.1.45"; //$NON-NLS-1$

	/**
	 * Create a CryptHandler.
	 * 
	 * @param device
	 * 
	 * @throws ObjectCreationException
	 */
	public AES256WrapCryptHandler(IDevice device) throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-256 (Wrap)"; //$NON-NLS-1$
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
		return 256;
	}

	/**
	 * Key wrap takes only whole 64 bit blocks, at least two, so the probe wraps
	 * 16 bytes.
	 */
	@Override
	public boolean isSupported() {
		try {
			encrypt(new byte[16]);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
