/*
 * Revocation is checked by first trying each OCSP response embedded in the extended validation
 * data, then asking the responders listed in the certificate's authority information access.
 * Checking stops at the first good or revoked statement from embedded data, and at the first
 * online response that states the certificate. checkResponse is used for both sources: it finds
 * the signer with getResponder, validates that signer through the context's certificate validator
 * (validateResponder, which can start another full validation), and checks the response signature
 * before reading the status. isAskOnline and the depth, timeout and warning fields control the
 * network part; CommonPKIOCSPTools sets them from arguments.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.Origin;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Checks the revocation state of a certificate through OCSP: responses embedded
 * in the validation data first, then the responders named in the certificate's
 * authority information access.
 */
public class CommonPKIOCSPService implements IOCSPService {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One generator supplies the nonces of all requests made by every instance.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The OCSP responder URLs of the certificate's authority information access.
	 */
	protected static List<String> getOcspURLs(IX509Certificate certificate) throws IOException {
		List<String> urls = new ArrayList<String>();
		ASN1Primitive aia = CertificateTools.getExtensionValue(certificate,
				Extension.authorityInfoAccess.getId());
		if (aia == null) {
			return urls;
		}
		for (AccessDescription description : AuthorityInformationAccess.getInstance(aia)
				.getAccessDescriptions()) {
			// Only OCSP access descriptions with a URI location are used; other methods or name
			// forms are skipped.
			if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())
					&& description.getAccessLocation()
							.getTagNo() == GeneralName.uniformResourceIdentifier) {
				urls.add(description.getAccessLocation().getName().toString());
			}
		}
		return urls;
	}

	/**
	 * With the default, every certificate of the path is asked online.
	 */
	private OCSPDepth ocspDepth = OCSPDepth.FULL;

	private boolean warnOnNoURL = true;

	private long defaultAcceptPeriod = 0;

	/**
	 * The two timeouts are handed to a new OCSPClient on each validateCertificate call.
	 */
	private int connectTimeout = 10000;

	private int readTimeout = 30000;

	public CommonPKIOCSPService() {
		super();
	}

	/**
	 * Record the answer of <code>response</code> for <code>certificate</code> in
	 * the request state. The response must be signed by the issuer or by a
	 * responder the issuer delegated (id-kp-OCSPSigning); otherwise its statement
	 * is not taken.
	 *
	 * @return <code>true</code> if the response states the certificate.
	 */
	protected boolean checkResponse(IOCSPResponse response, IX509Certificate certificate,
			IX509PublicKeyCertificate issuer, IX509CertificatePath certificatePath,
			IValidationParameters parameters, VSOCSPRequest request) {
		IOCSPSingleResult result = response.getSingleResult(certificate, issuer);
		// A null result means the response says nothing about this certificate and issuer pair;
		// returning false makes the caller drop the response entirely.
		if (result == null || issuer == null) {
			return false;
		}
		IX509PublicKeyCertificate responder = getResponder(response, issuer);
		// The responder's state is recorded before the signature check, so it is kept even when
		// the signature fails.
		request.setCertificateState(validateResponder(responder, certificate, certificatePath,
				parameters, response.getProducedAt()));
		request.setSignatureState(X509SignatureValidator.createOCSPInstance().validate(
				(BasicOCSPResp) response.getImpl(), responder));
		// Returning true here records the attempt with its failed signature state, but its status
		// is not read.
		if (!request.getSignatureState().isValid()) {
			// not the issuer's nor its responder's statement
			return true;
		}
		switch (result.getStatus()) {
		case IOCSPSingleResult.STATUS_GOOD:
			request.setPositiveStatement(true);
			request.increaseState(IValidationState.STATE_VALID);
			break;
		case IOCSPSingleResult.STATUS_REVOKED:
			// Revocation sets the state instead of raising it, so it replaces any state set
			// earlier on this request.
			request.setState(IValidationState.STATE_INVALID);
			request.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.Revoked", //$NON-NLS-1$
					new Object[] { result.getRevocationTime() })));
			break;
		default:
			request.increaseState(IValidationState.STATE_UNKNOWN);
			request.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.Unknown", new Object[] {}))); //$NON-NLS-1$
		}
		request.setArchiveCutoff(response.getArchiveCutoff());
		return true;
	}

	/**
	 * The certificate whose key signed <code>response</code>: the issuer, or one of
	 * the response's certificates issued by it for OCSP signing; the issuer if none.
	 */
	protected IX509PublicKeyCertificate getResponder(IOCSPResponse response,
			IX509PublicKeyCertificate issuer) {
		// The raw response must be a BasicOCSPResp, as the signature checks below require.
		BasicOCSPResp basic = (BasicOCSPResp) response.getImpl();
		List<IX509PublicKeyCertificate> candidates = new ArrayList<IX509PublicKeyCertificate>();
		try {
			for (IX509PublicKeyCertificate included : response.getCertificates()) {
				ASN1Primitive usage = CertificateTools.getExtensionValue(included,
						Extension.extendedKeyUsage.getId());
				// A delegated responder must carry the OCSP-signing key purpose and be signed by
				// the issuer. Example: a response carrying certificate D with that purpose, issued
				// by the issuer, whose key signed the response, yields D. A response signed by the
				// issuer itself matches no candidate and falls back to the issuer.
				if (usage != null
						&& ExtendedKeyUsage.getInstance(usage).hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
						&& X509SignatureValidator.createCertificateInstance().validate(included, issuer)
								.isValid()) {
					candidates.add(included);
				}
			}
		} catch (Exception e) {
			// On a read error the candidates collected so far are still tried.
			Log.debug("OCSP response certificates unreadable: {}", new Object[] { e.getMessage() }); //$NON-NLS-1$
		}
		for (IX509PublicKeyCertificate candidate : candidates) {
			if (X509SignatureValidator.createOCSPInstance().validate(basic, candidate).isValid()) {
				return candidate;
			}
		}
		return issuer;
	}

	/**
	 * The state of the responder certificate at the time the response was
	 * produced, the certificates of the path trusted beside the trusted ones.
	 */
	protected IVSCertificate validateResponder(IX509PublicKeyCertificate responder,
			IX509Certificate certificate, IX509CertificatePath certificatePath,
			IValidationParameters parameters, Date producedAt) {
		if (CertificateTools.equals(responder, certificate)) {
			// a responder answering for itself is not asked about itself again
			return new VSCertificate(responder);
		}
		// The responder is checked for the OCSP-signing purpose at the time the response was
		// produced, not the caller's test date.
		ValidationParameters responderParameters = parameters == null ? new ValidationParameters()
				: ValidationParameters.copy(parameters);
		responderParameters.setKeyPurpose(EnumKeyPurpose.OCSP_SIGNING);
		responderParameters.setDateToTest(producedAt);
		// The certificates of the path being validated are trusted first, then the original
		// trusted certificates, so the responder's path can end at the issuer.
		CompositeCertificateProvider trusted = new CompositeCertificateProvider();
		if (certificatePath != null) {
			trusted.registerCertificateProvider(new CollectionCertificateProvider(certificatePath.getPath()));
		}
		trusted.registerCertificateProvider(responderParameters.getTrustedCerts());
		responderParameters.setTrustedCerts(trusted);
		return ValidationContext.get().getCertificateValidator().validate(responder, responderParameters);
	}

	protected OCSPReq createRequest(IX509Certificate certificate, IX509PublicKeyCertificate issuer)
			throws Exception {
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		// The request identifies the certificate by SHA-1 hashes of the issuer's name and key plus
		// the certificate's serial number.
		CertificateID id = new CertificateID(digests.get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(issuer.getEncoded()), certificate.getSerialNumber());
		OCSPReqBuilder builder = new OCSPReqBuilder();
		builder.addRequest(id);
		// A fresh 16-byte nonce is sent as a non-critical extension and checked against the answer
		// in validateCertificate.
		byte[] nonce = new byte[16];
		RANDOM.nextBytes(nonce);
		builder.setRequestExtensions(new Extensions(new Extension(
				OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce))));
		return builder.build();
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public long getDefaultAcceptPeriod() {
		return defaultAcceptPeriod;
	}

	public OCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Whether the certificate at this position of the path is asked online.
	 */
	protected boolean isAskOnline(IX509Certificate certificate, IX509CertificatePath path) {
		if (ocspDepth == OCSPDepth.FULL || path == null) {
			return true;
		}
		if (ocspDepth == OCSPDepth.EE_ONLY) {
			return CertificateTools.equals(path.getLeafCertificate(), certificate);
		}
		return !CertificateTools.isSelfSigned(certificate);
	}

	public boolean isWarnOnNoURL() {
		return warnOnNoURL;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setDefaultAcceptPeriod(long defaultAcceptPeriod) {
		this.defaultAcceptPeriod = defaultAcceptPeriod;
	}

	public void setOcspDepth(OCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters parameters) {
		VSOCSP vsOCSP = new VSOCSP();
		// Without a path the issuer is null, so embedded responses are all dropped by
		// checkResponse and the method then stops with an unknown state.
		IX509PublicKeyCertificate issuer = certificatePath == null ? null
				: certificatePath.getIssuerCertificate(certificate);
		// embedded responses
		IExtendedValidationData data = parameters == null ? null
				: parameters.getExtendedValidationData();
		if (data != null && data.getOCSPResponses() != null) {
			for (IOCSPResponse response : data.getOCSPResponses()) {
				VSOCSPRequest request = new VSOCSPRequest(response);
				request.setOrigin(Origin.embedded());
				if (checkResponse(response, certificate, issuer, certificatePath, parameters, request)) {
					vsOCSP.addRequestState(request);
					// An embedded response that is unknown or badly signed stays recorded, and the
					// next one is tried.
					if (request.hasPositiveStatement() || request.isInvalid()) {
						return vsOCSP;
					}
				}
			}
		}
		if (issuer == null) {
			vsOCSP.increaseState(IValidationState.STATE_UNKNOWN);
			vsOCSP.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.NoIssuer", new Object[] {}))); //$NON-NLS-1$
			return vsOCSP;
		}
		// Certificates not asked online keep whatever the embedded responses gave, which may be no
		// state at all.
		if (!isAskOnline(certificate, certificatePath)) {
			return vsOCSP;
		}
		List<String> urls;
		try {
			urls = getOcspURLs(certificate);
		} catch (IOException e) {
			urls = new ArrayList<String>();
		}
		// An unreadable or absent access extension ends here; the amount the state is raised
		// depends on warnOnNoURL.
		if (urls.isEmpty()) {
			vsOCSP.increaseState(warnOnNoURL ? 2 : 1);
			vsOCSP.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.NoURL", new Object[] {}))); //$NON-NLS-1$
			return vsOCSP;
		}
		OCSPClient client = new OCSPClient();
		client.setConnectTimeout(connectTimeout);
		client.setReadTimeout(readTimeout);
		// Each URL gets its own request with a fresh nonce; a failure is recorded for that URL and
		// the next one is tried.
		for (String url : urls) {
			VSOCSPRequest request = new VSOCSPRequest();
			request.setOrigin(Origin.url(url));
			try {
				OCSPReq ocspRequest = createRequest(certificate, issuer);
				OCSPResp answer = client.sendRequest(ocspRequest, url);
				// Non-successful response statuses are recorded as unknown, with the status code
				// in the message.
				if (answer.getStatus() != OCSPResp.SUCCESSFUL) {
					request.setState(IValidationState.STATE_UNKNOWN);
					request.addMessage(ValidationMessage.createError(Msg.getString(
							"CommonPKIOCSPService.ResponseStatus", //$NON-NLS-1$
							new Object[] { Integer.valueOf(answer.getStatus()) })));
					vsOCSP.addRequestState(request);
					continue;
				}
				BasicOCSPResp basic = (BasicOCSPResp) answer.getResponseObject();
				Extension nonce = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
				// An answer without a nonce is accepted; only a differing nonce rejects it.
				if (nonce != null && !nonce.equals(ocspRequest.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce))) {
					// an answer to another request
					request.setState(IValidationState.STATE_UNKNOWN);
					request.addMessage(ValidationMessage.createError(Msg.getString(
							"CommonPKIOCSPService.NonceMismatch", new Object[] {}))); //$NON-NLS-1$
					vsOCSP.addRequestState(request);
					continue;
				}
				OCSPResponse response = new OCSPResponse(basic);
				VSOCSPRequest responseRequest = new VSOCSPRequest(response);
				responseRequest.setOrigin(Origin.url(url));
				// The first response that states the certificate ends the loop, even if its
				// signature failed or its status is unknown. A response that does not state it
				// leaves no trace, and the loop continues.
				if (checkResponse(response, certificate, issuer, certificatePath, parameters, responseRequest)) {
					vsOCSP.addRequestState(responseRequest);
					return vsOCSP;
				}
			} catch (Exception e) {
				Log.debug("OCSP request to {} failed: {}", new Object[] { url, e.getMessage() }); //$NON-NLS-1$
				request.setState(IValidationState.STATE_UNKNOWN);
				request.addMessage(ValidationMessage.createError(Msg.getString(
						"CommonPKIOCSPService.RequestFailed", new Object[] { url, e.getMessage() }))); //$NON-NLS-1$
				vsOCSP.addRequestState(request);
			}
		}
		// If no URL left a state, the overall result is unknown instead of undefined.
		if (vsOCSP.isUndefined()) {
			vsOCSP.increaseState(IValidationState.STATE_UNKNOWN);
		}
		return vsOCSP;
	}

	@Override
	public String toString() {
		return "OCSP service " + ocspDepth + " " + new Date(); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
