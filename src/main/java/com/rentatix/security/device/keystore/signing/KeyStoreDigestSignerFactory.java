package com.rentatix.security.device.keystore.signing;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The keystore digest signer (the one {@link com.rentatix.security.device.keystore.signing.ui.KeyStoreDigestSignerCallViewer}
 * edits): a signer of the keystore device for the key of arg <code>signerIdentifier</code> (a
 * certificate or a selector of the certificate library), opened with <code>signerPassword</code>.
 */
public class KeyStoreDigestSignerFactory extends CommonInstantiatingFactory<ISigner> {

	/**
	 * The ID is the class name; the call viewer's default value refers to it.
	 */
	public static final String ID = KeyStoreDigestSignerFactory.class.getName();

	@Override
	protected ISigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		// The args go unchanged to the signer application of the keystore device. An answer that
		// is not an ISigner fails the cast with a ClassCastException.
		return (ISigner) DeviceTools.toDevice(KeystoreDeviceProvider.class, null)
				.createApplication(ISigner.class.getName(), args);
	}

	@Override
	public Class getResultType() {
		return ISigner.class;
	}
}
