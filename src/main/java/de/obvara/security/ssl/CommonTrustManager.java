/*
 * Validates TLS peer certificate chains by wrapping the JDK certificates, running them through a
 * CommonPKI certificate validator and passing the result to a subclass hook that decides
 * acceptance by throwing. Client checks validate for the authentication key purpose, while server
 * checks validate for server authentication through an overridable method, so overriding
 * validateCertificate(chain) changes only the server path. Each validation builds a fresh
 * validation context and restores the previously current context afterwards. Accepted issuers are
 * read from the globally trusted certificate provider.
 */
package de.obvara.security.ssl;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * A {@link X509TrustManager} that is capable to validate certificate chains
 * using a CommonPKI validation context.
 * <p>
 * The trust manager does <b>not</b> verify the host name. Validation stops on
 * intermediate trust anchors and does not check revocation (CRL/OCSP).
 * Whether a validated chain is accepted is decided by
 * {@link #acceptCertificate(IX509PublicKeyCertificate[], IVSCertificate)}.
 * 
 */
public abstract class CommonTrustManager implements X509TrustManager {

	static private final ILogger Log = PACKAGE.Log;

	static private final String AUTHTYPE_RSA = "RSA";

	protected CommonTrustManager() {
		super();
	}

	/**
	 * Receives the wrapped chain together with its validation result; an implementation rejects
	 * the chain by throwing CertificateException, and returning normally means the peer is
	 * trusted.
	 */
	protected abstract void acceptCertificate(
			IX509PublicKeyCertificate[] certificateChain,
			IVSCertificate certificate) throws CertificateException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.
	 * X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		IX509PublicKeyCertificate[] certificateChain = CertificateTools
				.wrapJDKCerts(chain);
		// Calls the private two-argument validator directly, so the overridable single-argument
		// validateCertificate is not used for client checks.
		acceptCertificate(certificateChain, validateCertificate(certificateChain,
				EnumKeyPurpose.AUTHENTICATION));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.
	 * X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain, authType);
	}

	/**
	 * Server checks use this path, and authType is ignored. The chain is wrapped
	 * first so the validator and acceptCertificate see the same array.
	 */
	protected void checkTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		IX509PublicKeyCertificate[] certificateChain = CertificateTools
				.wrapJDKCerts(chain);
		IVSCertificate vsCert = validateCertificate(certificateChain);
		acceptCertificate(certificateChain, vsCert);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Collects every non-attribute certificate from the trusted provider; a certificate that
		// cannot be converted to a JDK certificate is logged at WARN and left out rather than
		// failing the whole call.
		List<X509Certificate> result = new ArrayList<>();
		X509CertificateSelector certificateSelector = new X509CertificateSelector();
		certificateSelector.setAcceptAttributeCertificates(false);
		Iterator<?> iter = TrustedCertificateProvider
				.get().lookupCertificates(certificateSelector);
		while (iter.hasNext()) {
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) iter.next();
			try {
				result.add(cert.toJavaCertificate());
			} catch (CertificateException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return result.toArray(new X509Certificate[result.size()]);
	}

	protected IVSCertificate validateCertificate(
			IX509PublicKeyCertificate[] certificateChain) {
		return validateCertificate(certificateChain,
				EnumKeyPurpose.SERVERAUTHENTICATION);
	}

	private IVSCertificate validateCertificate(
			IX509PublicKeyCertificate[] certificateChain, EnumKeyPurpose keyPurpose) {
		// The first element is treated as the end-entity certificate to validate; an empty chain
		// makes this access throw ArrayIndexOutOfBoundsException.
		IX509PublicKeyCertificate certificate = certificateChain[0];

		IVSCertificate vsCert = null;
		// Options for the validation context: path building ends at the first trust anchor met,
		// even an intermediate one, and revocation is not consulted through either CRL or OCSP.
		IArgs args = Args.create();
		args.put("stopOnIntermediateTrustAnchor", true);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);

		// Remembered so the finally block can reinstate it; the validation context created next
		// serves only this call.
		IValidationContext parent = ValidationContext.getCurrent();
		IValidationContext vCtx = CommonPKIValidationContextFactory.get()
				.createValidationContext(args);
		try {
			ValidationParameters parameters = new ValidationParameters();
			parameters.setKeyPurpose(keyPurpose);
			parameters.setTrustedCerts(TrustedCertificateProvider.get());

			// Besides the trust anchors, the validator may build paths from the peer's own chain,
			// registered first, and then from the globally known certificates.
			CompositeCertificateProvider additionalCerts = new CompositeCertificateProvider();
			// the supplied chain
			additionalCerts.registerCertificateProvider(
					new CollectionCertificateProvider(
							Arrays.asList(certificateChain))
			);
			// additional globally known certificates
			additionalCerts
					.registerCertificateProvider(CertificateProvider.get());
			parameters.setAdditionalCerts(additionalCerts);

			vsCert = vCtx.getCertificateValidator().validate(certificate,
					parameters);
		} finally {
			ValidationContext.setCurrent(parent);
		}
		// Null only if the validator returned null; exceptions from validation reach the caller
		// after the previous context has been restored.
		return vsCert;
	}

}
