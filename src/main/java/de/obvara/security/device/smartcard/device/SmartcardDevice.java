package de.obvara.security.device.smartcard.device;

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

	public static final String ARG_CARD_APPLICATION = "cardApplication"; //$NON-NLS-1$

	private static final Attribute ATTR_PRINCIPAL = new Attribute("smartcardPrincipal"); //$NON-NLS-1$

	/**
	 * Creates a {@link SmartcardSigner} for the card application in the args.
	 */
	protected static class SignerFactory extends
			CommonSecurityApplicationFactory<SmartcardDevice, SmartcardSigner> {

		@Override
		protected SmartcardSigner basicCreateApp(IArgs args) throws ObjectCreationException {
			Object cardApplication = ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
			if (!(cardApplication instanceof ISignApplication)) {
				throw new ObjectCreationException("arg '" + ARG_CARD_APPLICATION //$NON-NLS-1$
						+ "' is no sign application"); //$NON-NLS-1$
			}
			SmartcardSigner signer = new SmartcardSigner(getDevice(),
					(ISignApplication) cardApplication);
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
			signer.setPasswordProvider(getPasswordProvider(args));
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			if (ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATEPATH,
					ArgTools.getBool(args, ISigner.ARG_INCLUDECERTIFICATECHAIN, true))) {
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

	protected SmartcardDevice(DispatchSmartcardDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * The principal for a card holder certificate; it is kept with the certificate,
	 * so repeated calls return the same principal.
	 */
	public IPrincipal createPrincipal(final IX509PublicKeyCertificate certificate) {
		IPrincipal principal = (IPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			principal = new CommonX509Principal(this, certificate.getSerialNumber().toString()) {
				@Override
				protected IX509PublicKeyCertificate createCertificate() {
					return certificate;
				}

				@Override
				protected CommonX509Principal createIssuer() {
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
		CommonSecurityApplicationFactory factory = null;
		if (descriptor.getType() == ISigner.class) {
			factory = new SignerFactory();
		} else if (descriptor.getType() == ICredentialManager.class) {
			factory = new CredentialManagerFactory();
		}
		if (factory != null) {
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(descriptor.getType(), factory);
		}
	}

}
