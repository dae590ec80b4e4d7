/*
 * Builds a PKCS11Authenticator for this factory's device from call arguments: the signer
 * certificate, a preset PIN from the device's secret lookup, a password provider, a prompt and, if
 * requested, the full certificate path. Any failure is converted into an ObjectCreationException.
 */
package de.obvara.security.device.pkcs11.authenticate;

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

public class PKCS11AuthenticatorFactory
		extends
		CommonSecurityApplicationFactory<PKCS11Device, PKCS11Authenticator> {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected PKCS11Authenticator basicCreateApp(IArgs args)
			throws ObjectCreationException {

		try {
			IX509PublicKeyCertificate certificate = getCertificate(
					args, "signerIdentifier");
			PKCS11Authenticator authenticator = new PKCS11Authenticator(
					(PKCS11Device) getDevice(), certificate);
			// The PIN is looked up under signerPassword for the chosen certificate; if it is
			// empty, basicLogin falls back to the password provider.
			authenticator.setAuthenticationPin(getDevice().getSecret(args,
					"signerPassword", certificate));
			authenticator.setPasswordProvider(getPasswordProvider(args));
			authenticator.setAuthenticationPrompt(getAuthenticationPrompt(args));
			if (isIncludeCertificatePath(args)) {
				authenticator.buildCertificatePath();
			}
			return authenticator;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Reads the store named by the signerStore argument, with the device's certificate
		// provider passed alongside.
		return CertificateProviderTools.getCertificateProvider(args,
				"signerStore", getDevice().getCertificateProvider());
	}

	public Class<PKCS11Authenticator> getResultType() {
		return PKCS11Authenticator.class;
	}

	public boolean isIncludeCertificatePath(IArgs args) {
		// includeCertificatePath takes precedence, includeCertificateChain is the fallback and
		// true the default; for example, only includeCertificateChain=false gives false.
		return ArgTools.getBool(args, "includeCertificatePath",
				ArgTools.getBool(args, "includeCertificateChain", true));
	}
}
