/*
 * Builds the signer for a ThalesDevice from creation arguments. It looks up the certificate named
 * by the signerIdentifier argument and picks the ECDSA signer when the public key algorithm counts
 * as ECDSA, and the RSA signer for every other algorithm. It then sets label, PIN, prompt and, if
 * asked, the full certificate path. getCertificateProvider supplies the device's own certificate
 * provider, or IdCertificateProvider, as the default for the signerStore argument.
 */
package de.obvara.security.device.thales.signing;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class ThalesSignerFactory extends
		CommonSecurityApplicationFactory<ThalesDevice, CommonThalesSigner> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected CommonThalesSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate certificate = getCertificate(args,
					"signerIdentifier");
			// A missing certificate stops creation at once, since both signers need its key
			// algorithm and subject.
			if (certificate == null) {
				throw new ObjectCreationException("no signer certificate found");
			}
			CommonThalesSigner signer;
			if (PpkTools.isSignatureAlgorithmECDSA(certificate.getPublicKey()
					.getAlgorithm())) {
				signer = new ECDSAThalesSigner((ThalesDevice) getDevice(),
						certificate);
			} else {
				signer = new RSAThalesSigner((ThalesDevice) getDevice(),
						certificate);				
			}
			// Without a signatureLabel argument the label is the empty string.
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", ""));
			// The PIN starts empty; the prompt set next is used when the private key is fetched
			// during authentication.
			signer.setAuthenticationPin(Secret.EMPTY);
			signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
			if (isIncludeCertificatePath(args)) {
				// Done last, after the signer is set up, and skipped when the arguments turn path
				// building off.
				signer.buildCertificatePath();
			}
			return signer;
		} catch (Exception e) {
			// Every failure, including the missing certificate above, leaves as an
			// ObjectCreationException built from the cause chain.
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider certificateProvider = ((ThalesDevice) getDevice())
				.getCertificateProvider();
		if (certificateProvider == null) {
			// Used only when the device has no certificate provider of its own.
			certificateProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools.getCertificateProvider(args,
				CommonThalesSigner.ARG_SIGNER_STORE, certificateProvider);
	}

	public Class<CommonThalesSigner> getResultType() {
		return CommonThalesSigner.class;
	}

	public boolean isIncludeCertificatePath(IArgs args) {
		// includeCertificatePath wins when given; otherwise includeCertificateChain decides, and
		// with neither the path is built. Example: only includeCertificateChain=false gives false.
		return ArgTools.getBool(args, "includeCertificatePath",
				ArgTools.getBool(args, "includeCertificateChain", true));
	}
}
