/*
 * Hosts the software-key security applications. When the common device initializes an application
 * descriptor, this device registers a signer, decryptor or encryptor factory according to the
 * descriptor's type, bound to this device and that descriptor. Each factory reads the certificate
 * from its identifier argument and refuses to build without one. Signers and decryptors also need
 * a private key provider for that certificate and take their PIN, password provider and prompt
 * from the args.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.decryption.KeyStoreDecryptor;
import de.obvara.security.device.keystore.encryption.CommonKeyStoreEncryptor;
import de.obvara.security.device.keystore.signing.KeyStoreSigner;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The device of the software keys: it signs and decrypts with the private keys
 * the private key providers (key stores) hold for a certificate and encrypts to
 * certificates.
 */
@FactoredBy(factory = KeystoreDeviceProvider.class)
public class KeystoreDevice extends CommonDevice<KeystoreDeviceProvider> {

	/**
	 * Creates {@link KeyStoreSigner}s for the certificate in "signerIdentifier".
	 */
	protected static class SignerFactory extends
			CommonSecurityApplicationFactory<KeystoreDevice, KeyStoreSigner> {

		@Override
		protected KeyStoreSigner basicCreateApp(IArgs args) throws ObjectCreationException {
			// A null certificate ends creation with an ObjectCreationException naming the required
			// argument.
			IX509PublicKeyCertificate certificate = getCertificate(args,
					ISigner.ARG_SIGNER_IDENTIFIER);
			if (certificate == null) {
				throw new ObjectCreationException("Arg '" + ISigner.ARG_SIGNER_IDENTIFIER //$NON-NLS-1$
						+ "' is required."); //$NON-NLS-1$
			}
			// getKeyProvider throws when no provider is found for the certificate, so no signer is
			// built without a private key source.
			KeyStoreSigner signer = new KeyStoreSigner(getDevice(),
					getKeyProvider(certificate), certificate);
			// The signature label defaults to an empty string when the argument is absent.
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
			signer.setAuthenticationPin(getDevice().getSecret(args,
					ISigner.ARG_SIGNER_PASSWORD, certificate));
			signer.setPasswordProvider(getPasswordProvider(args));
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			try {
				// Any exception the setter throws for the given name, or for null when the
				// argument is absent, is rethrown as ObjectCreationException.
				signer.setHashAlgorithmName(ArgTools.getString(args, ISigner.ARG_HASHALGORITHM, null));
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
			// The path flag wins and the chain flag is only its default; with both absent the path
			// is built. Example: ARG_INCLUDECERTIFICATECHAIN false alone skips building, but
			// ARG_INCLUDECERTIFICATEPATH true alongside it builds again.
			if (ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATEPATH,
					ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATECHAIN, true))) {
				signer.buildCertificatePath();
			}
			return signer;
		}

		@Override
		public Class<KeyStoreSigner> getResultType() {
			return KeyStoreSigner.class;
		}
	}

	/**
	 * Creates {@link KeyStoreDecryptor}s for the certificate in
	 * "decryptorIdentifier".
	 */
	protected static class DecryptorFactory extends
			CommonSecurityApplicationFactory<KeystoreDevice, KeyStoreDecryptor> {

		@Override
		protected KeyStoreDecryptor basicCreateApp(IArgs args) throws ObjectCreationException {
			IX509PublicKeyCertificate certificate = getCertificate(args,
					IDecryptor.ARG_DECRYPTOR_IDENTIFIER);
			if (certificate == null) {
				throw new ObjectCreationException("Arg '" + IDecryptor.ARG_DECRYPTOR_IDENTIFIER //$NON-NLS-1$
						+ "' is required."); //$NON-NLS-1$
			}
			KeyStoreDecryptor decryptor = new KeyStoreDecryptor(getDevice(), certificate,
					getKeyProvider(certificate));
			// Unlike the signer, the password argument is named by the literal
			// "decryptorPassword", and no hash or path settings apply.
			decryptor.setAuthenticationPin(getDevice().getSecret(args, "decryptorPassword", //$NON-NLS-1$
					certificate));
			decryptor.setPasswordProvider(getPasswordProvider(args));
			decryptor.setAuthenticationPrompt(getAuthenticationPrompt(args));
			return decryptor;
		}

		@Override
		public Class<KeyStoreDecryptor> getResultType() {
			return KeyStoreDecryptor.class;
		}
	}

	/**
	 * Creates {@link CommonKeyStoreEncryptor}s for the certificate in
	 * "encryptorIdentifier".
	 */
	protected static class EncryptorFactory extends
			CommonSecurityApplicationFactory<KeystoreDevice, CommonKeyStoreEncryptor> {

		@Override
		protected CommonKeyStoreEncryptor basicCreateApp(IArgs args)
				throws ObjectCreationException {
			IX509PublicKeyCertificate certificate = getCertificate(args,
					IEncryptor.ARG_ENCRYPTOR_IDENTIFIER);
			if (certificate == null) {
				throw new ObjectCreationException("Arg '" + IEncryptor.ARG_ENCRYPTOR_IDENTIFIER //$NON-NLS-1$
						+ "' is required."); //$NON-NLS-1$
			}
			// Encryption needs only the certificate, so no key provider is looked up; the
			// encryptor is returned unstarted and refuses to encrypt until start is called.
			return new CommonKeyStoreEncryptor(getDevice(), certificate);
		}

		@Override
		public Class<CommonKeyStoreEncryptor> getResultType() {
			return CommonKeyStoreEncryptor.class;
		}
	}

	protected static IPrivateKeyProvider getKeyProvider(IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		// The provider is chosen by the certificate alone; a certificate without one aborts
		// application creation.
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		if (keyProvider == null) {
			throw new ObjectCreationException("no private key for " + certificate); //$NON-NLS-1$
		}
		return keyProvider;
	}

	protected KeystoreDevice(KeystoreDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		super.initSecurityApplication(descriptor);
		// Descriptors of other types get no factory from this device and keep only what the
		// superclass set up.
		CommonSecurityApplicationFactory factory = null;
		// Exact type comparison: a descriptor whose type is a subtype of ISigner gets no factory.
		if (descriptor.getType() == ISigner.class) {
			factory = new SignerFactory();
		} else if (descriptor.getType() == IDecryptor.class) {
			factory = new DecryptorFactory();
		} else if (descriptor.getType() == IEncryptor.class) {
			factory = new EncryptorFactory();
		}
		if (factory != null) {
			// Device and descriptor are set before registering, so the factory is complete once
			// registered.
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(descriptor.getType(), factory);
		}
	}

}
