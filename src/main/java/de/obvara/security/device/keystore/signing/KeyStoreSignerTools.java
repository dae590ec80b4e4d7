package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Creates signers for the key entries of Java key stores.
 */
public class KeyStoreSignerTools {

	/**
	 * A signer for the key entry <code>alias</code> of <code>keyStore</code>. It
	 * must be authenticated (with the key password) before use; its signatures are
	 * charged to the sign license account.
	 */
	public static ISigner createKeyStoreSigner(KeyStore keyStore, String alias)
			throws KeyStoreException, SecurityApplicationException {
		// isKeyEntry is false both for a missing alias and for a trusted-certificate entry, so
		// both are rejected before the certificate lookup.
		if (!keyStore.isKeyEntry(alias)) {
			throw new KeyStoreException("no key entry '" + alias + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Certificate javaCertificate = keyStore.getCertificate(alias);
		IX509Certificate certificate;
		try {
			certificate = CertificateTools.createCertificate(javaCertificate);
		} catch (CertificateException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
		// Only a public key certificate can back a signer. Other certificate kinds are refused.
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			throw new KeyStoreException("no certificate for '" + alias + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IDevice device;
		try {
			// The device comes from the keystore device provider, called with null parameters.
			device = DeviceTools.toDevice(KeystoreDeviceProvider.class, null);
		} catch (ObjectCreationException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
		KeyStoreSigner signer = new KeyStoreSigner(device, keyStore, alias,
				(IX509PublicKeyCertificate) certificate);
		// Every signer created here is charged to the sign license account, which is set after
		// construction.
		signer.setLicenseAccount(CommonDevice.getLicenseAccountSign());
		return signer;
	}

	private KeyStoreSignerTools() {
	}

}
