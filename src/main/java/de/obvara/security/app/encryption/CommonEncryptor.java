package de.obvara.security.app.encryption;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;

/**
 * Common impl. for {@link IEncryptor}.
 * 
 */
public abstract class CommonEncryptor extends LocalSecurityApplication
		implements IEncryptor {

	public CommonEncryptor(IDevice device) {
		super(device);
	}

	/**
	 * Reveal the encryption certificate, <code>null</code> by default.
	 * 
	 * @see IEncryptor#getCertificate
	 */
	@Override
	public IX509PublicKeyCertificate getCertificate() {
		// Encryptors without their own certificate keep this null default; callers must handle
		// null.
		return null;
	}

}
