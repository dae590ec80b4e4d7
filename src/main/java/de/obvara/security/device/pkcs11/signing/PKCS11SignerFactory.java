/*
 * Creates PKCS11Signer instances for a real PKCS#11 device from call arguments. basicCreateApp
 * picks the certificate, signature label, PIN, password provider and prompt from the args,
 * optionally builds the certificate path, and converts any failure along the way into an
 * ObjectCreationException.
 */
package de.obvara.security.device.pkcs11.signing;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class PKCS11SignerFactory
		extends
		CommonSecurityApplicationFactory<PKCS11Device, PKCS11Signer> {

	// Logging
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	@Override
	protected PKCS11Signer basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			// The certificate may be null; the signer then takes the first certificate listed in
			// its session when it authenticates.
			IX509PublicKeyCertificate certificate = getCertificate(
					args,
					"signerIdentifier"); //$NON-NLS-1$
			PKCS11Signer signer = new PKCS11Signer(getDevice(), certificate);
			// Defaults to an empty label when "signatureLabel" is absent.
			signer.setSignatureLabel(ArgTools.getString(
					args,
					"signatureLabel", //$NON-NLS-1$
					"")); //$NON-NLS-1$
			// The PIN is looked up by the device for the "signerPassword" key and this
			// certificate; if it is empty, the signer asks the password provider at login on a
			// token without a protected authentication path.
			signer.setAuthenticationPin(getDevice().getSecret(
					args,
					"signerPassword", //$NON-NLS-1$
					certificate));
			signer.setPasswordProvider(getPasswordProvider(args));
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			if (isIncludeCertificatePath(args)) {
				signer.buildCertificatePath();
			}
			return signer;
		} catch (Exception e) {
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(
					e,
					ObjectCreationException.class);
		}
	}

	@Override
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Reads the store from the "signerStore" argument, defaulting to the device's own
		// certificate provider.
		return CertificateProviderTools.getCertificateProvider(
				args,
				PKCS11Signer.ARG_SIGNER_STORE,
				getDevice().getCertificateProvider());
	}

	@Override
	public Class<PKCS11Signer> getResultType() {
		return PKCS11Signer.class;
	}

	/**
	 * "includeCertificatePath" wins; "includeCertificateChain" only supplies its default, and true
	 * applies when neither is given, e.g. only includeCertificateChain=false gives false.
	 */
	public boolean isIncludeCertificatePath(IArgs args) {
		return ArgTools.getBool(
				args,
				"includeCertificatePath", //$NON-NLS-1$
				ArgTools.getBool(
						args,
						"includeCertificateChain", //$NON-NLS-1$
						true));
	}

}
