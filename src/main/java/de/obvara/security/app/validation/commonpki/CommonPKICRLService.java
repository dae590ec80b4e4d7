package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.crl.common.EmbeddedCRLProvider;
import de.obvara.security.crl.common.X509CRLSelector;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCRLRequest;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.function.Functions;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

/**
 * The CRL validation service based on the libraries from <a
 * href="http://www.bouncycastle.org">Bouncy Castle</a>.
 * <p>
 * The validation is limited to a subset of the CRL standards (RFC 3280).
 * <p>
 * More interesting features (e.g. the composite provider for stores) of the
 * CRL provider implementation are handled by the platform specific provider
 * and crl toolkits.
 * 
 */
public class CommonPKICRLService implements ICRLService {

	/**
	 * The messages of the package
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The Logger
	 * 
	 */
	private ILogger Log = PACKAGE.Log;

	/**
	 * Extract the URLs from the AuthorityInformationAccess extension
	 * <p>
	 * For the moment only URL's from the "id_ad_caIssuers" access method are
	 * used
	 * 
	 */
	protected static List<String> getCrlURLs(
			AuthorityInformationAccess information) {
		List<String> urls = new ArrayList<String>();
		AccessDescription[] accessDescriptions = information
				.getAccessDescriptions();
		for (int i = 0; i < accessDescriptions.length; i++) {
			// Only caIssuers access descriptions with a URI location are used. Other access
			// methods and name types are ignored.
			if (accessDescriptions[i].getAccessMethod().equals(
					AccessDescription.id_ad_caIssuers)) {
				GeneralName gn = accessDescriptions[i].getAccessLocation();
				if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
					// A URI GeneralName carries an IA5String, which is why the cast holds for this
					// tag.
					urls.add(((DERIA5String) gn.getName()).getString());
				}
			}
		}
		return urls;
	}

	/**
	 * Check the certificate state as listed in the CRL.
	 * <p>
	 * Update the {@link VSCRLRequest} accordingly.
	 * <p>
	 * A certificate is considered valid if it was not listed or if the current
	 * state/validation date precedes the revocation date.
	 * 
	 */
	protected boolean checkCertificateStatus(VSCRLRequest vc,
			IX509CRL crl, IX509Certificate cert,
			IX509CertificatePath certChainStatus,
			IValidationParameters validationParameters) {
		try {
			if (crl.isRevoked(cert)) {
				// ok, found
			} else {
				vc.setRevocationState(Msg.getString(
						"CommonPKICRLService.RevocationStateGood", new Object[] {})); //$NON-NLS-1$
				vc.increaseState(0);
				return true;
			}
		} catch (CRLException e) {
			vc.setRevocationState(Msg.getString(
					"CommonPKICRLService.RevocationStateUnknown", new Object[] {})); //$NON-NLS-1$
			vc.increaseState(2);
			vc.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return false;
		}
		try {
			X509CRLEntry revokedCert = crl.getRevokedCertificate(cert);
			// The certificate counts as good only if the test date lies strictly before the
			// revocation date. The same instant counts as revoked.
			if (validationParameters.getDateToTest().before(
					revokedCert.getRevocationDate())) {
				vc.setRevocationState(Msg.getString(
						"CommonPKICRLService.RevocationStateGood", new Object[] {})); //$NON-NLS-1$
				vc.increaseState(0);
				return true;
			} else {
				vc.increaseState(3);
				vc.addMessage(ValidationMessage
						.createError(Msg
								.getString("CommonPKICRLService.MessageCertificateRevoked", new Object[] {}))); //$NON-NLS-1$
				vc.setRevocationState(Msg.getString(
						"CommonPKICRLService.RevocationStateRevoked", new Object[] {})); //$NON-NLS-1$
				vc.setRevocationDate(revokedCert.getRevocationDate());
				// The reason stays 0 when the reason code extension is absent or cannot be read. A
				// read error only adds a message and does not change the revoked result.
				int reason = 0;
				try {
					// reason code extension
					ASN1Enumerated ret = ASN1Enumerated
							.getInstance(CertificateTools.getExtensionValue(
									revokedCert,
									"2.5.29.21"));
					if (ret != null) {
						reason = ret.getValue().intValue();
					}
				} catch (IOException e) {
					vc.addMessage(CommonValidationMessages.ERROR_IO_EXTENSION(
							e, "2.5.29.21"));
				}
				vc.setRevocationReason(reason);
				// Returns true although the certificate is revoked. The return value means this
				// CRL produced a definite answer, not that the certificate is good. The severity
				// is therefore not raised in checkCRL.
				return true;
			}
		} catch (CRLException e) {
			vc.setRevocationState(Msg.getString(
					"CommonPKICRLService.RevocationStateUnknown", new Object[] {})); //$NON-NLS-1$
			vc.increaseState(2);
			vc.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return false;
		}
	}

	/**
	 * Validate this crl for the given certificate.
	 * <p>
	 * Return true if the certificate is valid according to this crl and the CRL
	 * is validatable.
	 * <p>
	 * A CRL is valid if
	 * <ul>
	 * <li>it does not contain unprocessed critical extensions,</li>
	 * <li>it can be validated,</li>
	 * <li>and the certificate does not appear in the revocation list.</li>
	 * </ul>
	 * 
	 */
	protected boolean checkCRL(IX509CRL crl, IX509Certificate cert,
			IX509CertificatePath certChainStatus, VSCRL vsCrl,
			IValidationParameters validationParameters) {

		VSCRLRequest vc = new VSCRLRequest(crl);
		// determine the source of the related crlProvider
		IOriginProvider originProvider = AdapterTools.getAdapter(
		    crl.getCRLProvider(), IOriginProvider.class, null);
		if (originProvider != null) {
			// The origin is recorded only when the CRL's provider can be adapted to
			// IOriginProvider.
			vc.setOrigin(originProvider.getOrigin(crl));
		}
		validateCRL(crl, cert, certChainStatus, validationParameters, vc);
		boolean valid = vc.isValid();
		// The certificate status is only looked up when the CRL itself passed validateCRL. An
		// unusable CRL never decides revocation.
		if (valid) {
			valid = checkCertificateStatus(vc, crl, cert, certChainStatus,
					validationParameters);
		}
		// Severity 2 marks both an unusable CRL and a status that could not be determined. A
		// revoked certificate is not marked here.
		if (!valid) {
			vc.setSeverity(2);
		}
		vsCrl.addRequestState(vc);
		return valid;
	}

	/**
	 * Check all CRL candidates found on one of the URLs in the
	 * AuthorityInformationAccess extension for the given
	 * cert/validationParameters.
	 * 
	 */
	protected void checkCRLs(IX509Certificate cert,
			IX509CertificatePath certChainStatus,
			AuthorityInformationAccess ex, VSCRL vsCrl,
			IValidationParameters validationParameters) {
		List<String> urls = getCrlURLs(ex);
		X500Principal issuer = cert.getIssuerX500Principal();
		// A URL whose lookup throws only adds a warning and yields null, which the filter drops,
		// so the remaining URLs are still tried.
		Stream<IX509CRL> crls = urls.stream().flatMap(Functions.tryCatch(
				s -> lookupCRLs(cert, s, issuer, validationParameters),
				(Exception ex1) -> {
					vsCrl.addMessage(
							ValidationMessage.createWarning(ex1.getMessage()));
					return null;
				}))
				.filter(Predicates.isNotNull());
		checkCRLs(crls, cert, certChainStatus, vsCrl, validationParameters);
	}

	/**
	 * Validate the certificate given a list of CRLDistributionPoint extensions.
	 * <p>
	 * Indirect CRLs are checked first, the direct CRLs only if none of them
	 * could check the certificate.
	 * 
	 */
	protected void checkCRLs(IX509Certificate cert,
			IX509CertificatePath certChainStatus, CRLDistPoint ex,
			VSCRL vsCrl, IValidationParameters validationParameters) {
		//
		// 1. collect all indirect CRLs. And see what happens.
		//
		DistributionPoint[] distributionPoints = ex.getDistributionPoints();
		Stream<IX509CRL> crls = null;
		// Only the first distribution point with a non-empty CRLIssuer whose lookup succeeds is
		// used. An IOException moves on to the next one, and if none succeeds, crls stays null.
		for (int i = 0; i < distributionPoints.length; i++) {
			DistributionPoint dp = distributionPoints[i];
			if (dp.getCRLIssuer() != null
					&& dp.getCRLIssuer().getNames().length > 0) {
				try {
					crls = getIndirectCRLs(cert, dp, validationParameters);
					break;
				} catch (IOException e) {
					vsCrl.addMessage(ValidationMessage.createWarning(e
							.getMessage()));
				}
			}
		}
		// When an indirect CRL gives a result, the direct distribution points are never consulted.
		if (checkCRLs(crls, cert, certChainStatus, vsCrl, validationParameters)) {
			return;
		}
		// The direct lookup runs even when no indirect CRL was found. A failure here leaves crls
		// as it was, possibly the already consumed indirect stream or null.
		try {
			crls = getDirectCRLs(cert, ex, validationParameters);
		} catch (IOException e) {
			vsCrl.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		checkCRLs(crls, cert, certChainStatus, vsCrl, validationParameters);
	}

	/**
	 * Validate the certificate with the CRLs found by a plain lookup for its
	 * issuer.
	 * 
	 */
	protected void checkCRLs(IX509Certificate cert,
			IX509CertificatePath certChainStatus, VSCRL vsCrl,
			IValidationParameters validationParameters) {
		Stream<IX509CRL> crls = null;
		try {
			crls = lookupCRLs(cert, null, cert.getIssuerX500Principal(),
					validationParameters);
		} catch (IOException e) {
			vsCrl.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		checkCRLs(crls, cert, certChainStatus, vsCrl, validationParameters);
	}

	/**
	 * Perform the actual CRL validation.
	 * <p>
	 * Return true if at least one of the crls could check the certificate.
	 * 
	 */
	protected boolean checkCRLs(Stream<IX509CRL> crls, IX509Certificate cert,
			IX509CertificatePath certChainStatus, VSCRL vsCrl,
			IValidationParameters validationParameters) {
		// A null stream means the lookup failed earlier and a warning was already recorded. It
		// counts as "no result", so the caller can fall back.
		if (crls == null) {
			return false;
		}
		// distinct() drops CRLs that are equal, so none is checked twice. findFirst() stops at the
		// first CRL that gives a result, so later CRLs are neither checked nor recorded in vsCrl.
		// The stream is consumed here and cannot be reused.
		boolean present = crls.distinct()
				.filter(crl -> checkCRL(crl, cert,
						certChainStatus, vsCrl,
						validationParameters))
				.findFirst().isPresent();
		return present;
	}

	/**
	 * Return the CRLs of an individual DistributionPoint extension <b>not</b>
	 * taking into account any CRLIssuer.
	 * 
	 */
	protected Stream<IX509CRL> getCRLs(IX509Certificate cert,
			DistributionPoint dp, X500Principal issuer,
			IValidationParameters validationParameters)
			throws IOException {
		DistributionPointName dpn = dp.getDistributionPoint();
		// Only FULL_NAME distribution points yield CRLs. A name relative to the issuer, or no
		// name at all, gives an empty stream.
		if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
			GeneralNames gns = GeneralNames.getInstance(dpn.getName());
			return getCRLsFromNames(gns.getNames(), cert, issuer,
					validationParameters, Optional.empty());
		}
		return Stream.empty();
	}

	/**
	 * Lookup CRLs via the IssuerAltName directly.
	 * 
	 */
	protected Stream<IX509CRL> getCRLsFromIssuerAltNames(
			final IX509Certificate cert, final X500Principal issuer,
			IValidationParameters validationParameters)
			throws IOException {
		// issuer alternative name extension
		GeneralNames gns = GeneralNames.getInstance(CertificateTools
				.getExtensionValue(cert, "2.5.29.18"));
		// A missing issuer alternative name extension means there is nothing to look up, not an
		// error.
		if (gns == null) {
			return Stream.empty();
		}
		return getCRLsFromNames(gns.getNames(), cert, issuer,
				validationParameters,
				Optional.of((Predicate<String>) (s -> s.startsWith("ldap://"))));//$NON-NLS-1$
	}

	/**
	 * Lookup CRLs in a GeneralName array.
	 * <p>
	 * Return a list of CRLs found under the locations contained in the array
	 * (currently only URL candidates).
	 * 
	 */
	protected Stream<IX509CRL> getCRLsFromNames(final GeneralName[] gNames,
			final IX509Certificate cert, final X500Principal issuer,
			final IValidationParameters validationParameters,
			Optional<Predicate<String>> filter) throws IOException {
		if (gNames == null) {
			return Stream.empty();
		}
		return Arrays.stream(gNames)
				.filter(name -> name.getTagNo() == GeneralName.uniformResourceIdentifier)
				.map(name -> ((DERIA5String) name.getName()).getString())
				.filter(filter.orElse(Predicates.beTrue()))
				.flatMap(s -> {
					try {
						return lookupCRLs(cert, s, issuer, validationParameters);
					} catch (Exception e) {
						Log.warn(e.getMessage(), e);
						return Stream.empty();
					}
				});
	}

	/**
	 * Return the CRLs featured in one of the distributionPoint fields (step a)
	 * of RFC 3280, falling back to the IssuerAltName if there are none.
	 */
	protected Stream<IX509CRL> getDirectCRLs(IX509Certificate cert,
			CRLDistPoint ex, IValidationParameters validationParameters)
			throws IOException {
		Stream<IX509CRL> list = Stream.empty();
		X500Principal issuer = cert.getIssuerX500Principal();
		DistributionPoint[] dps = ex.getDistributionPoints();
		list = Arrays.stream(dps)
				.flatMap(OnError.rethrow(p -> getCRLs(cert, p, issuer, validationParameters)));
		// The issuer alternative names are consulted only when the distribution points produce no
		// CRL at all.
		return StreamingTools.concatIfEmpty(list,
				OnError.rethrow(() -> getCRLsFromIssuerAltNames(cert, issuer,
						validationParameters)));
	}

	/**
	 * Return the CRLs for the DistributionPoint extension taking into account
	 * CRLIssuer.
	 * 
	 */
	protected Stream<IX509CRL> getIndirectCRLs(IX509Certificate cert,
			DistributionPoint dp, IValidationParameters validationParameters)
			throws IOException {
		// extract the issuer
		X500Name name = X500Name.getInstance(dp.getCRLIssuer().getNames()[0]
				.getName());
		// The CRLs are then looked up for this CRL issuer instead of the certificate's issuer.
		X500Principal cIssuer = new X500Principal(name.getEncoded());
		return getCRLs(cert, dp, cIssuer, validationParameters);
	}

	/**
	 * Return true if the CRL is a delta CRL.
	 * 
	 */
	protected boolean isDeltaCRL(IX509CRL crl) throws IOException {
		// delta CRL indicator extension
		return CertificateTools.getExtensionValue(crl,
				"2.5.29.27") != null;
	}

	/**
	 * Lookup X509CRLs in the providers of validationParameters satisfying the
	 * URL look up and the validationParameters.
	 * <p>
	 * 
	 * Return a list of the CRLs found
	 * 
	 */
	protected Stream<IX509CRL> lookupCRLs(IX509Certificate cert, String url,
			X500Principal issuer, IValidationParameters validationParameters)
			throws IOException {
		X509CRLSelector x509CRLSelector = new X509CRLSelector();
		// The selector restricts results to CRLs for this certificate, this issuer, and the date
		// under test.
		x509CRLSelector.setCertificateChecking(cert);
		x509CRLSelector.addIssuer(issuer);
		x509CRLSelector.setDateAndTime(validationParameters
				.getDateToTest());
		ICRLProvider crlProvider = validationParameters.getCRLProvider();
		// With extended validation data present, the embedded CRLs are offered alongside the
		// configured provider for every lookup, whatever the URL.
		if (validationParameters.getExtendedValidationData() != null) {
			EmbeddedCRLProvider embeddedCrlProvider = new EmbeddedCRLProvider();
			embeddedCrlProvider.addDelegateProvider(crlProvider);
			// @TODO at the moment the embedded CRLs are just added as sources
			// for all kind of url checks. Could be more selective...
			IX509CRL[] embeddedCRls = validationParameters
					.getExtendedValidationData().getCRLs();
			for (IX509CRL embeddedCrl : embeddedCRls) {
				embeddedCrlProvider.addCRL(embeddedCrl);
			}
			crlProvider = embeddedCrlProvider;
		}
		// url may be null for a plain issuer lookup without a location.
		return crlProvider.lookupCRLs(x509CRLSelector, url);
	}

	@Override
	public IVSCRL validateCertificate(IX509Certificate cert,
			IX509CertificatePath certChainStatus,
			IValidationParameters validationParameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace(
					"Performing CRL revocation check for certificate: {}", CertificateTools.getSubjectLabel(cert)); //$NON-NLS-1$
		}
		VSCRL vsCrl = new VSCRL();
		ASN1Primitive crldps = null;
		try {
			// CRL distribution points extension
			crldps = CertificateTools.getExtensionValue(cert,
					"2.5.29.31");
		} catch (IOException e) {
			vsCrl.increaseState(2);
			vsCrl.addMessage(ValidationMessage.createError(Msg
					.getString("CommonPKICRLService.ErrorDecodingCRLDP", new Object[] {}))); //$NON-NLS-1$
		}
		// Without a distribution point extension, or when it could not be decoded, the lookup goes
		// directly to the plain issuer lookup below.
		if (crldps != null) {
			checkCRLs(cert, certChainStatus, CRLDistPoint.getInstance(crldps),
					vsCrl, validationParameters);
		}
		// The plain issuer lookup is a fallback, used only when the distribution points gave no
		// result.
		if (vsCrl.isUndefined()) {
			// no checkCRL could make it to a result
			// try simple lookup - and hope!
			checkCRLs(cert, certChainStatus, vsCrl, validationParameters);
		}
		// Reaching this point with no result is reported as an error, so the state is never left
		// undefined.
		if (vsCrl.isUndefined()) {
			vsCrl.increaseState(2);
			vsCrl.addMessage(ValidationMessage
					.createError(Msg
							.getString(
							"CommonPKICRLService.ErrorNoValidCRLFound", new Object[] {}))); //$NON-NLS-1$
		}
		return vsCrl;
	}

	/**
	 * Validate this crl for the given certificate, recording the results in
	 * request.
	 * 
	 */
	protected void validateCRL(IX509CRL crl, IX509Certificate cert,
			IX509CertificatePath certChainStatus,
			IValidationParameters validationParameters, VSCRLRequest request) {
		// check basic CRL attributes
		Date thisUpdate = crl.getThisUpdate();
		// thisUpdate is compared with the current time, not with the date under test. A CRL issued
		// in the future is rejected even when the test date is later.
		if (thisUpdate != null && thisUpdate.after(DateEnvironment.get().now())) {
			// crl is not yet valid
			request.increaseState(3);
			return;
		}
		Date nextUpdate = crl.getNextUpdate();
		// nextUpdate is compared with the date under test. A test date equal to nextUpdate is
		// still accepted.
		if (nextUpdate != null
				&& validationParameters.getDateToTest().after(nextUpdate)) {
			request.invalidate(Msg.getString(
					"CommonPKICRLService.ErrorCRLOutdated", new Object[] {})); //$NON-NLS-1$
			return;
		}
		// the crl to be validated must not be a delta CRL
		try {
			// Delta CRLs are rejected, because only complete CRLs are evaluated.
			if (isDeltaCRL(crl)) {
				request.invalidate(Msg.getString(
						"CommonPKICRLService.ErrorDeltaCRLNotSupported", new Object[] {})); //$NON-NLS-1$
				return;
			}
		} catch (IOException e) {
			request.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"2.5.29.27"));
			return;
		}
		try {
			// issuing distribution point extension
			IssuingDistributionPoint idp = IssuingDistributionPoint
					.getInstance(CertificateTools.getExtensionValue(crl,
							"2.5.29.28"));
			if (idp != null) {
				// compare the extensions to the userCertificate
				if ("AttributeCertificate".equals(cert.getType())
						&& (idp.onlyContainsCACerts() || idp.onlyContainsUserCerts())) {
					request.invalidate(Msg.getString(
					    "CommonPKICRLService.ErrorIDPNoACs", new Object[] {})); //$NON-NLS-1$
					return;
				}
				// A CA certificate is acceptable unless the CRL is restricted to attribute or user
				// certificates.
				if (CertificateTools.isEndCA(cert)) {
					if (idp.onlyContainsAttributeCerts()
							|| idp.onlyContainsUserCerts()) {
						request.invalidate(Msg.getString(
										"CommonPKICRLService.ErrorIDPNoCAs", new Object[] {})); //$NON-NLS-1$
						return;
					}
				} else {
					// userCertificate
					if (idp.onlyContainsAttributeCerts()
							|| idp.onlyContainsCACerts()) {
						request.invalidate(Msg.getString(
										"CommonPKICRLService.ErrorIDPNoEEs", new Object[] {})); //$NON-NLS-1$
						return;
					}
				}
			}
		} catch (IOException e) {
			request.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"2.5.29.28"));
			return;
		}
		// calculate the crlIssuer
		IX509CertificateFilter selector = CrlTools.createIssuerSelector(crl);
		// Without an issuer selector, the CRL signer cannot be found, so the request gets state 3
		// and no signature check.
		if (selector == null) {
			// no selector for the CRL issuer available
			request.increaseState(3);
			return;
		}
		IVSCertificate certificaterequest = null;
		IX509PublicKeyCertificate crlIssuerCert = null;
		if (certificaterequest == null) {
			ValidationParameters crlParameters = ValidationParameters
					.copy(validationParameters);
            crlParameters.setKeyPurpose(EnumKeyPurpose.CRL_SIGNING);
            // The CRL issuer is validated at the CRL's thisUpdate, for CRL signing.
            crlParameters.setDateToTest(crl.getThisUpdate());
            ICertificateProvider trustedCerts = crlParameters.getTrustedCerts();
            CompositeCertificateProvider newTrustedCerts = new CompositeCertificateProvider();
            // The certificates of the chain being validated are registered before the configured
            // trusted certificates. They are therefore searched first and count as trusted while
            // the CRL signer is validated.
            newTrustedCerts.registerCertificateProvider(new CollectionCertificateProvider(certChainStatus.getPath()));
            newTrustedCerts.registerCertificateProvider(trustedCerts);
            crlParameters.setTrustedCerts(newTrustedCerts);
		    certificaterequest = validateIssuer(selector, crlParameters);
			// A missing validation target leaves crlIssuerCert null, which leads to the
			// signer-not-found signature state below.
			if (certificaterequest.getValidationTarget() != null) {
				crlIssuerCert = (IX509PublicKeyCertificate) certificaterequest
						.getValidationTarget().getImpl();
			}
		}
		request.setCertificateState(certificaterequest);
		IVSSignature sigrequest = null;
		// Without a signer certificate, the signature state is set to 2 with an error instead of
		// attempting verification.
		if (crlIssuerCert == null) {
			// no signing certificate - no signature
			sigrequest = new VSSignature(null, 2);
			((VSSignature) sigrequest)
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonPKICRLService.ErrorSignerCertNotFound", new Object[] {}))); //$NON-NLS-1$
		} else {
			X509SignatureValidator validator = X509SignatureValidator.createCRLInstance();
			sigrequest = validator.validate(crl, crlIssuerCert);
		}
		request.setSignatureState(sigrequest);
		// check if there are any unprocessed critical extensions
		Set<String> critical = new HashSet<String>();
		if (crl.getCriticalExtensionOIDs() != null) {
			critical.addAll(crl.getCriticalExtensionOIDs());
		}
		// remove handled critical extensions (authority key identifier, CRL
		// number, delta CRL indicator, issuing distribution point)
		critical.remove("2.5.29.35");
		critical.remove("2.5.29.20");
		critical.remove("2.5.29.27");
		critical.remove("2.5.29.28");
		if (!critical.isEmpty()) {
			Iterator<String> e = critical.iterator();
			while (e.hasNext()) {
				request.invalidate(CommonValidationMessages
						.ERROR_UNPROCESSED_CRITICAL_EXTENSION(e.next()));
			}
		}
	}

	/**
	 * Validate the crlSigner with the certificate validator of the current
	 * context.
	 * <p>
	 * Return the validation state of the crlSigner.
	 * 
	 */
	protected IVSCertificate validateIssuer(IX509Certificate crlSigner,
			IValidationParameters validationParameters) {
		return ValidationContext.get().getCertificateValidator().validate(crlSigner, validationParameters);
	}

	/**
	 * Search for possible crlSigners matching <code>selector</code> in trusted
	 * certificates composed with additional available certificates and return
	 * the validation state of the first valid one.
	 * 
	 */
	protected IVSCertificate validateIssuer(IX509CertificateFilter selector,
			IValidationParameters validationParameters) {
		// lookup CA certificates in trusted certs and additional certs
		CompositeCertificateProvider composite = new CompositeCertificateProvider();
		// Trusted certificates are registered before additional ones, so candidates from the
		// trusted set come first.
		composite.registerCertificateProvider(validationParameters
				.getTrustedCerts());
		composite.registerCertificateProvider(validationParameters
				.getAdditionalCerts());
		return validateIssuers(composite.lookupCertificates(selector),
				validationParameters);
	}

	/**
	 * Return the validation state of the first certificate in certs that is
	 * valid.
	 * <p>
	 * If none is valid, the state of the last candidate is returned, an
	 * undefined state if there are no candidates at all.
	 * 
	 */
	protected IVSCertificate validateIssuers(Iterator<IX509Certificate> certs,
			IValidationParameters validationParameters) {
		IVSCertificate vc = null;
		// Candidates are validated in order, stopping at the first valid one. Otherwise the state
		// of the last candidate is kept.
		while (certs.hasNext()) {
			IX509Certificate crlSigner = certs.next();
			vc = validateIssuer(crlSigner, validationParameters);
			if (vc != null && vc.isValid()) {
				break;
			}
		}
		// No candidate at all yields a certificate state with a null target and state -1.
		if (vc == null) {
			// no crl signer candidate found
			vc = new VSCertificate((IVTCertificate) null, -1);
		}
		return vc;
	}
}
