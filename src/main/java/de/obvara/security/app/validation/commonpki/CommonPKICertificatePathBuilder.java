/*
 * The path is built upward from the given certificate, one issuer at a time, until a self-signed
 * certificate, a repeated certificate, a missing issuer or the length limit ends the walk. Issuers
 * come from findIssuer, which takes candidates from getCandidates and returns the first whose key
 * verifies the certificate's signature. The assembled path is then passed to the path validator of
 * the current ValidationContext. If that validator names no trust anchor, the anchor found while
 * walking is filled in. The two flags control whether a trusted non-self-signed certificate may
 * serve as the anchor and whether the walk stops there.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the certificate path from a certificate to a trust anchor: issuers are
 * looked up (by subject name and verified signature) among the trusted
 * certificates, the additional certificates and the validation data of the
 * parameters and the certificate store; the path is then validated by the
 * context's path validator.
 */
public class CommonPKICertificatePathBuilder implements ICertificatePathBuilder {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The walk stops once the path holds this many certificates, so no path exceeds 16 entries.
	 */
	private static final int MAX_PATH_LENGTH = 16;

	/**
	 * When false, only a trusted self-signed certificate can become the trust anchor.
	 */
	private boolean acceptIntermediateTrustAnchor = true;

	/**
	 * When true, the walk ends at the first accepted trust anchor instead of climbing on to the
	 * root.
	 */
	private boolean stopOnIntermediateTrustAnchor = false;

	public CommonPKICertificatePathBuilder() {
		super();
	}

	@Override
	public IVSCertificatePath buildCertificatePath(IX509Certificate certificate,
			IValidationParameters parameters) {
		List<IX509Certificate> path = new ArrayList<IX509Certificate>();
		path.add(certificate);
		IX509Certificate trustAnchor = null;
		IX509Certificate current = certificate;
		while (true) {
			if (trustAnchor == null && isTrusted(current, parameters)
					&& (acceptIntermediateTrustAnchor || CertificateTools.isSelfSigned(current))) {
				trustAnchor = current;
				if (stopOnIntermediateTrustAnchor) {
					break;
				}
			}
			if (CertificateTools.isSelfSigned(current) || path.size() >= MAX_PATH_LENGTH) {
				break;
			}
			IX509Certificate issuer = findIssuer(current, parameters);
			// A repeated issuer means a loop of cross-signed certificates; stopping here keeps the
			// walk finite.
			if (issuer == null || path.contains(issuer)) {
				break;
			}
			path.add(issuer);
			current = issuer;
		}
		// X509CertificatePath is ordered from the trust anchor (index 1) to the leaf.
		Collections.reverse(path);
		X509CertificatePath certificatePath = new X509CertificatePath(path);
		// An anchor set by the validator wins; the one found here only fills a gap.
		IVSCertificatePath state = ValidationContext.get().getCertificatePathValidator()
				.validateCertificatePath(certificatePath, parameters);
		if (state instanceof VSCertificatePath) {
			VSCertificatePath vsPath = (VSCertificatePath) state;
			if (vsPath.getTrustAnchor() == null && trustAnchor != null) {
				vsPath.setTrustAnchor(trustAnchor);
			}
			// When no anchor exists from either source, the path is marked unknown instead of
			// invalid.
			if (vsPath.getTrustAnchor() == null) {
				vsPath.increaseState(IValidationState.STATE_UNKNOWN);
				vsPath.addMessage(ValidationMessage.createError(Msg.getString(
						"CommonPKICertificatePathBuilder.NoTrustAnchor", new Object[] {}))); //$NON-NLS-1$
			}
		}
		return state;
	}

	/**
	 * The issuer of <code>certificate</code>: a certificate named as its issuer
	 * whose key verifies its signature.
	 */
	protected IX509Certificate findIssuer(IX509Certificate certificate,
			IValidationParameters parameters) {
		// The candidate order decides which of several valid issuers is chosen, so trusted
		// certificates win over the others.
		for (IX509Certificate candidate : getCandidates(certificate, parameters)) {
			if (isIssuer(candidate, certificate)) {
				return candidate;
			}
		}
		return null;
	}

	protected List<IX509Certificate> getCandidates(final IX509Certificate certificate,
			IValidationParameters parameters) {
		IX509CertificateFilter filter = new IX509CertificateFilter() {
			@Override
			public boolean accept(IX509Certificate target) {
				return target.getSubjectX500Principal().equals(
						certificate.getIssuerX500Principal());
			}

			@Override
			public boolean isX509NonRepudiation() {
				return false;
			}
		};
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		// Candidates are gathered from the trusted certificates, then the additional certificates,
		// then the extended validation data; the global store at the end is searched even when no
		// parameters are given.
		if (parameters != null) {
			lookup(parameters.getTrustedCerts(), filter, result);
			lookup(parameters.getAdditionalCerts(), filter, result);
			IExtendedValidationData data = parameters.getExtendedValidationData();
			if (data != null && data.getCertificates() != null) {
				for (IX509PublicKeyCertificate candidate : data.getCertificates()) {
					if (filter.accept(candidate)) {
						result.add(candidate);
					}
				}
			}
		}
		lookup(CertificateProvider.get(), filter, result);
		return result;
	}

	public boolean isAcceptIntermediateTrustAnchor() {
		return acceptIntermediateTrustAnchor;
	}

	protected boolean isIssuer(IX509Certificate issuer, IX509Certificate certificate) {
		// Any failure, including the certificate not being a public-key certificate or the
		// signature not verifying, gives false rather than an exception.
		if (!(issuer instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		try {
			PublicKey key = ((IX509PublicKeyCertificate) issuer).getPublicKey();
			java.security.cert.X509Certificate javaCertificate = ((IX509PublicKeyCertificate) certificate)
					.toJavaCertificate();
			javaCertificate.verify(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isStopOnIntermediateTrustAnchor() {
		return stopOnIntermediateTrustAnchor;
	}

	protected boolean isTrusted(IX509Certificate certificate, IValidationParameters parameters) {
		// Without parameters or trusted certificates nothing counts as trusted.
		ICertificateProvider trusted = parameters == null ? null : parameters.getTrustedCerts();
		return trusted != null && trusted.containsCertificate(certificate);
	}

	protected void lookup(ICertificateProvider provider, IX509CertificateFilter filter,
			List<IX509Certificate> result) {
		if (provider == null) {
			return;
		}
		// A provider may return a null iterator, which is treated as no matches. Entries already
		// in the result are skipped, so a certificate held by several providers appears once.
		for (Iterator<IX509Certificate> it = provider.lookupCertificates(filter); it != null
				&& it.hasNext();) {
			IX509Certificate candidate = it.next();
			if (!result.contains(candidate)) {
				result.add(candidate);
			}
		}
	}

	public void setAcceptIntermediateTrustAnchor(boolean acceptIntermediateTrustAnchor) {
		this.acceptIntermediateTrustAnchor = acceptIntermediateTrustAnchor;
	}

	public void setStopOnIntermediateTrustAnchor(boolean stopOnIntermediateTrustAnchor) {
		this.stopOnIntermediateTrustAnchor = stopOnIntermediateTrustAnchor;
	}

}
