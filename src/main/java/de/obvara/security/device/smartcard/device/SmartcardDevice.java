/*
 * Exposes card applications as the signers, decryptors and credential managers of one device. The
 * device keeps nothing about a card. Each factory reads the card application from the
 * "cardApplication" creation arg, checks that it has the needed card type, and wraps it, so each
 * created application works with whatever card application its args name. initSecurityApplication
 * registers the factory that matches each declared descriptor type. The decryptor turns card
 * authentication outcomes into the matching security exceptions. createPrincipal keeps one
 * principal per certificate object in an attribute on that certificate.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.credential.ICredentialManager;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.smartcard.app.credential.SmartcardCredentialManager;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.smartcard.app.common.AbstractCredentialApp;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The device for the card applications reached through the card system. The
 * card application to use is handed in the creation args ("cardApplication").
 */
@FactoredBy(factory = DispatchSmartcardDeviceProvider.class)
public class SmartcardDevice extends CommonDevice<DispatchSmartcardDeviceProvider> {

	/**
	 * Name of the arg from which every factory below reads the card application.
	 */
	public static final String ARG_CARD_APPLICATION = "cardApplication"; //$NON-NLS-1$

	/**
	 * Key under which createPrincipal stores its principal on the certificate.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute("smartcardPrincipal"); //$NON-NLS-1$

	/**
	 * Creates a {@link SmartcardSigner} for the card application in the args.
	 */
	protected static class SignerFactory extends
			CommonSecurityApplicationFactory<SmartcardDevice, SmartcardSigner> {

		@Override
		protected SmartcardSigner basicCreateApp(IArgs args) throws ObjectCreationException {
			// A missing arg gives null, which fails the type check below and raises
			// ObjectCreationException just as a wrong type does.
			Object cardApplication = ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
			if (!(cardApplication instanceof ISignApplication)) {
				throw new ObjectCreationException("arg '" + ARG_CARD_APPLICATION //$NON-NLS-1$
						+ "' is no sign application"); //$NON-NLS-1$
			}
			SmartcardSigner signer = new SmartcardSigner(getDevice(),
					(ISignApplication) cardApplication);
			// The label is an empty string when the arg is absent.
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// The password provider and the prompt are read from the args by the base factory.
			signer.setPasswordProvider(getPasswordProvider(args));
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			// The path arg wins, and the chain arg is only its default; if both are absent the
			// result is true. For example, chain=false alone gives false, while path=true with
			// chain=false gives true.
			if (ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATEPATH,
					ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATECHAIN, true))) {
				// Only when that flag is true is the certificate path built at creation.
				signer.buildCertificatePath();
			}
			return signer;
		}

		@Override
		public Class<SmartcardSigner> getResultType() {
			return SmartcardSigner.class;
		}
	}

	/**
	 * Creates a {@link SmartcardCredentialManager} for the card application in the
	 * args.
	 */
	protected static class CredentialManagerFactory extends
			CommonSecurityApplicationFactory<SmartcardDevice, SmartcardCredentialManager> {

		@Override
		protected SmartcardCredentialManager basicCreateApp(IArgs args)
				throws ObjectCreationException {
			Object cardApplication = ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
			// The check is against the AbstractCredentialApp class, where the other factories
			// check an interface.
			if (!(cardApplication instanceof AbstractCredentialApp)) {
				throw new ObjectCreationException("arg '" + ARG_CARD_APPLICATION //$NON-NLS-1$
						+ "' is no credential application"); //$NON-NLS-1$
			}
			return new SmartcardCredentialManager(getDevice(),
					(AbstractCredentialApp) cardApplication);
		}

		@Override
		public Class<SmartcardCredentialManager> getResultType() {
			return SmartcardCredentialManager.class;
		}
	}

	/**
	 * Decrypts with the key of a card holder certificate on the card.
	 */
	protected static class SmartcardDecryptor extends CommonDecryptor {

		/**
		 * Fixed at construction; this decryptor authenticates against it and decrypts with it.
		 */
		private final IDecryptApplication cardApplication;

		protected SmartcardDecryptor(SmartcardDevice device, IDecryptApplication cardApplication) {
			super(device);
			this.cardApplication = cardApplication;
		}

		@Override
		protected void basicAuthenticate() throws SecurityApplicationException {
			// The base authentication runs first, then the card's own.
			super.basicAuthenticate();
			// Each card authentication outcome maps to the matching security exception and keeps
			// the cause; any other CardApplicationException becomes a plain
			// SecurityApplicationException.
			try {
				// A null provider leaves the card application's own password provider in place,
				// but the prompt is set even when it is null.
				if (getPasswordProvider() != null) {
					cardApplication.setPasswordProvider(getPasswordProvider());
				}
				cardApplication.setAuthenticationPrompt(getAuthenticationPrompt());
				cardApplication.authenticate();
			} catch (CardAuthenticationCanceledException e) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationFailedException e) {
				throw new AuthenticationFailed(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationTimeout e) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e.getLocalizedMessage(), e);
			}
		}

		@Override
		protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
				throws SecurityApplicationException {
			try {
				// The whole encrypted content is read into memory and decrypted by the card in one
				// call; an IOException while reading is reported like a general card error.
				byte[] plain = cardApplication.decrypt(LocatorTools.getBytes(encryptedData
						.getLocator()));
				// The plaintext comes back wrapped in an in-memory locator.
				return new DecryptedData(new ByteArrayLocator(plain, "decrypted", "bin")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CardAuthenticationCanceledException e) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationFailedException e) {
				throw new AuthenticationFailed(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationTimeout e) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
			} catch (CardApplicationException | IOException e) {
				throw new SecurityApplicationException(e.getLocalizedMessage(), e);
			}
		}

		@Override
		public IX509Certificate getCertificate() {
			// Read from the card application on every call, not cached.
			return cardApplication.getCardHolderCertificate();
		}

		@Override
		public String getLabel() {
			return "Smartcard decryptor"; //$NON-NLS-1$
		}
	}

	/**
	 * Creates a {@link SmartcardDecryptor} for the card application in the args.
	 */
	protected static class DecryptorFactory extends
			CommonSecurityApplicationFactory<SmartcardDevice, SmartcardDecryptor> {

		@Override
		protected SmartcardDecryptor basicCreateApp(IArgs args) throws ObjectCreationException {
			Object cardApplication = ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
			if (!(cardApplication instanceof IDecryptApplication)) {
				throw new ObjectCreationException("arg '" + ARG_CARD_APPLICATION //$NON-NLS-1$
						+ "' is no decrypt application"); //$NON-NLS-1$
			}
			SmartcardDecryptor decryptor = new SmartcardDecryptor(getDevice(),
					(IDecryptApplication) cardApplication);
			// Unlike the signer factory, this one sets no label and builds no certificate path.
			decryptor.setPasswordProvider(getPasswordProvider(args));
			decryptor.setAuthenticationPrompt(getAuthenticationPrompt(args));
			return decryptor;
		}

		@Override
		public Class<SmartcardDecryptor> getResultType() {
			return SmartcardDecryptor.class;
		}
	}

	protected SmartcardDevice(DispatchSmartcardDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * The principal for a card holder certificate; it is kept with the certificate,
	 * so repeated calls return the same principal.
	 */
	public IPrincipal createPrincipal(final IX509PublicKeyCertificate certificate) {
		// Stored on the certificate object, so a second call with the same object returns the
		// principal made by the first.
		IPrincipal principal = (IPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			// The serial number's string form is the principal id, so two certificates with the
			// same serial get the same id on this device.
			principal = new CommonX509Principal(this, certificate.getSerialNumber().toString()) {
				@Override
				protected IX509PublicKeyCertificate createCertificate() {
					// Returns the captured certificate, fixed for the principal's whole life.
					return certificate;
				}

				@Override
				protected CommonX509Principal createIssuer() {
					// No issuer principal is built.
					return null;
				}
			};
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		super.initSecurityApplication(descriptor);
		// Declared raw because the three factories have different result types.
		CommonSecurityApplicationFactory factory = null;
		if (descriptor.getType() == ISigner.class) {
			factory = new SignerFactory();
		} else if (descriptor.getType() == IDecryptor.class) {
			factory = new DecryptorFactory();
		} else if (descriptor.getType() == ICredentialManager.class) {
			factory = new CredentialManagerFactory();
		}
		// Descriptor types other than these three get no factory here.
		if (factory != null) {
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			// Registered under the descriptor's own type, which is one of the three interfaces
			// checked above.
			registerFactory(descriptor.getType(), factory);
		}
	}

}
