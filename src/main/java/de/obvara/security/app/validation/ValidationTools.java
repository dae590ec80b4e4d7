/*
 * Builds a certificate trust path by asking a freshly created validation context for its path
 * builder, with CRL and OCSP checking switched off. The shorter overloads default to reversed
 * order and to the globally registered additional certificate provider. Trusted certificates
 * always come from the global trusted provider.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

public class ValidationTools {

	private static final ILogger Log = PACKAGE.Log;

	public static IX509Certificate[] getCertificatePath(IX509Certificate cert) {
		return getCertificatePath(cert, true);
	}

	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean revert) {
		return getCertificatePath(cert, revert,
				AdditionalCertificateProvider.get());
	}

	/**
	 * Find a certificate path that contains possibly cross certificates how to
	 * trust in cert
	 * 
	 * @param cert
	 * @param revert
	 *            Revert the order of the certificates.
	 * @return The trust path including cert as first element
	 */
	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean revert, ICertificateProvider provider) {
		try {
			IArgs arguments = Args.create();
			// These argument keys are passed when the context is created, which configures the
			// path builder obtained from it.
			arguments.put("stopOnIntermediateTrustAnchor", false);
			arguments.put("checkCRL", false);
			arguments.put("checkOCSP", false);
			ICertificatePathBuilder certificatePathBuilder = ValidationContextFactory
					.get().createValidationContext(arguments)
					.getCertificatePathBuilder();
			ValidationParameters params = new ValidationParameters();
			params.setAdditionalCerts(provider);
			params.setTrustedCerts(TrustedCertificateProvider.get());
			IVSCertificatePath vsPath = certificatePathBuilder
					.buildCertificatePath(cert, params);
			if (vsPath != null && vsPath.getCertPath() != null) {
				List list = vsPath.getCertPath().getPath();
				if (revert) {
					// Collections.reverse reorders the list object returned by getPath itself.
					Collections.reverse(list);
				}
				return (IX509Certificate[]) list
						.toArray(new IX509Certificate[list.size()]);
			} else {
				// When no path is found, the result holds only the given certificate.
				return new IX509Certificate[] { cert };
			}
		} catch (Exception e) {
			// Any failure is logged at WARN and yields an empty array, which callers can tell
			// apart from the one-element result when no path is found.
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
		return new IX509Certificate[] {};
	}
}
