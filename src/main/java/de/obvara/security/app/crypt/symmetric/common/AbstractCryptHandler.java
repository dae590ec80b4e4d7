/*
 * Base for symmetric crypt handlers that uses the algorithm name as the label and detects support
 * by trying an encryption.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class AbstractCryptHandler extends LocalSecurityApplication
		implements ISymmetricCryptHandler {

	// sample data used to probe whether the algorithm is usable
	private static final byte[] TEST_BYTES = { 0x01, 0x02, 0x03, 0x04, 0x05, };

	protected AbstractCryptHandler(IDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getLabel() {
		return getAlgorithmName();
	}

	@Override
	public boolean isSupported() {
		try {
			// Any exception from encrypting the sample bytes, whether from a missing algorithm,
			// provider or key size, makes this return false.
			encrypt(TEST_BYTES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
