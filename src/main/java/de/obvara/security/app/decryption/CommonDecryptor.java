/*
 * Runs each decryption through a fixed sequence of checks before handing the work to a subclass.
 * decrypt first withdraws from the license, then rejects unauthenticated callers, and
 * re-authenticates when checkRestriction reports false. Only then does it call basicDecrypt, log
 * the result and raise the use count. Trace samples mark entry and exit, and the exit sample is
 * taken even when a step throws.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Common impl. for {@link IDecryptor}.
 * 
 */
public abstract class CommonDecryptor extends LocalSecurityApplication
		implements IDecryptor {
	private static IMessageBundle Msg = PACKAGE.Messages;

	public static final String LIC_PROPERTY_APP_DECRYPT = "de.obvara.security.app.decrypt.account";

	private static final ILogger Log = PACKAGE.Log;

	public CommonDecryptor(IDevice device) {
		super(device);
	}

	/**
	 * Check license and authentication and defer to
	 * {@link #basicDecrypt(IEncryptedData)}.
	 * 
	 * @see IDecryptor#decrypt
	 */
	@Override
	final public IDecryptedData decrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		try {
			Trace.get().sample(Level.INFO, "enter decryptor "); //$NON-NLS-1$
			try {
				// A LicenseException from withdraw is rewrapped as a SecurityApplicationException
				// with a bundle message, so callers see only the declared exception type.
				withdraw();
			} catch (LicenseException e) {
				String message = Msg.getString("CommonDecryptor.ExLicense"); //$NON-NLS-1$
				throw new SecurityApplicationException(message, e);
			}
			// Authentication is checked after the license withdrawal, so an unauthenticated call
			// that is rejected here has already gone through withdraw.
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated"); //$NON-NLS-1$
			}
			// may fail, ensures per operation authentication
			if (!checkRestriction()) {
				// Dropping and re-establishing the session forces a fresh authentication for this
				// one operation; if authenticate throws, basicDecrypt is never reached.
				deauthenticate();
				authenticate();
			}
			// may fail, device signalizes restriction
			IDecryptedData result = basicDecrypt(encryptedData);
			Log.info("{} finished ",
					new Object[] { StringTools.safeString(CommonDecryptor.this) });
			// The use count rises only after basicDecrypt returns; a failed decryption leaves it
			// unchanged.
			incUseCount();
			return result;
		} finally {
			Trace.get().sample(Level.INFO, "leave decryptor "); //$NON-NLS-1$
		}
	}

	@Override
	public IX509Certificate getCertificate() {
		// No certificate by default; subclasses may override.
		return null;
	}

	/**
	 * Subclasses do the device work here; decrypt calls it only after the license and
	 * authentication steps have succeeded.
	 */
	abstract protected IDecryptedData basicDecrypt(
			IEncryptedData encryptedKeyInfo) throws SecurityApplicationException;
}
