/*
 * Signs a message with the private key behind a session's key object, using the keystore device.
 * The key entity is resolved from the key and passed to a signer application on the first listed
 * keystore device. The signer gets the operation's password provider, is authenticated and then
 * signs the message built by createMessage. Every failure surfaces as a CryptokiException with
 * code 48.
 */
package de.obvara.cryptoki.device.keystore;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationSign;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class KeyStoreOperationSign extends OperationSign {

	public KeyStoreOperationSign(CommonSession session) throws CryptokiException {
		super(session);
	}

	@SuppressWarnings("deprecation")
	protected IDevice getDevice() throws ObjectCreationException {
		KeystoreDeviceProvider deviceProvider = (KeystoreDeviceProvider) DeviceTools
				.toDeviceProvider(KeystoreDeviceProvider.class);
		IDevice device = (IDevice) deviceProvider.listDevices(null).next();
		return device;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected byte[] sign() throws CryptokiException {
		IX509PublicKeyCertificate keyEntity = KeyStoreCryptoki.getKeyEntity(getKey());
		if (keyEntity == null) {
			throw new CryptokiException("no associated key entity", 48);
		}
		try {
			IArgs args = Args.create();
			args.put("signerIdentifier", keyEntity); //$NON-NLS-1$
			// The signer is bound to the key entity through the "signerIdentifier" argument.
			ISigner signer = (ISigner) getDevice().createApplication(ISigner.class.getName(), args);
			// The password provider is set before authenticate, and authenticate runs before sign.
			signer.setPasswordProvider(getPasswordProvider());
			signer.authenticate();
			return signer.sign(createMessage());
		} catch (SecurityApplicationException e) {
			// Application failures and any other exception are both wrapped with code 48; only the
			// message differs.
			throw new CryptokiException("digest signer exception (" + e.getMessage() + ")",
					48, e);
		} catch (Exception e) {
			throw new CryptokiException("digest signer unexpected exception (" + e.getMessage()
					+ ")", 48, e);
		}
	}
}
