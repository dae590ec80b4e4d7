/*
 * Validates an X.509 certificate path along the lines of RFC 3280 section 6.1, walking from the
 * certificate at position 1 down to the end entity at position n and recording one VSCertificate
 * state per certificate in a VSCertificatePath. The public validateCertificatePath picks a
 * validity model from the leaf's validity-model extension or from the parameters, runs the
 * protected loop once, and may run it again in chain mode as a fallback. Inside the loop each
 * certificate goes through signature, validity-period, revocation, issuer-name, basic-constraints,
 * name-constraint, policy and critical-extension checks in that order. Once one certificate is
 * invalid, later ones only get a signature check and are marked with state -1. Name subtrees,
 * accepted policies and two policy counters carry over from each certificate to the next, and
 * revocation asks OCSP first, then CRL, through services taken from ValidationContext.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.standard.validation.commonpki.CommonPKICertificatePathValidatorTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.Origin;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Instance state is only configuration: the checker list and the OCSP and CRL switches. Everything
 * that belongs to one path lives in local variables of the protected validateCertificatePath.
 */
public class CommonPKICertificatePathValidator implements
		ICertificatePathValidator {
	/**
	 * Name constraints gathered along the path, one set per name form. The element types are
	 * whatever the CommonPKICertificatePathValidatorTools intersect and union methods produce, and
	 * the same tools interpret them again in checkNames.
	 */
	private static class Subtrees {
		private Set email = new HashSet();

		private Set dns = new HashSet();

		private Set uri = new HashSet();

		private Set ip = new HashSet();

		private Set dirName = new HashSet();
	}

	// the set of X509 extension numbers
	protected static final String CERTIFICATE_POLICIES = "2.5.29.32";
	protected static final String POLICY_MAPPINGS = "2.5.29.33";
	protected static final String POLICY_CONSTRAINTS = "2.5.29.36";
	protected static final String BASIC_CONSTRAINTS = "2.5.29.19";
	protected static final String SUBJECT_ALTERNATIVE_NAME = "2.5.29.17";
	protected static final String NAME_CONSTRAINTS = "2.5.29.30";
	protected static final String KEY_USAGE = "2.5.29.15";
	protected static final String EXTENDED_KEY_USAGE = "2.5.29.37";
	protected static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";
	protected static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

	// this is meaningful to OCSP only
	protected static final String OCSP_NOCHECK = "1.3.6.1.5.5.7.48.1.5";
	/**
	 * Used by getDateOfIssue to find the issuance date, and removed from the critical set so it is
	 * never reported as unprocessed.
	 */
	protected static final String DATE_OF_CERT_GEN = ISISMTTObjectIdentifiers.id_isismtt_at_dateOfCertGen
			.getId();

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static DateFormat DATE_FORMAT = DateFormat.getDateInstance();
	private static final ILogger Log = PACKAGE.Log;
	private static final String OID_ANY_POLICY = "2.5.29.32.0"; //$NON-NLS-1$

	/**
	 * Called in insertion order for every certificate that reaches the critical-extension step.
	 */
	private final List<ICertificateChecker> certificateCheckers = new ArrayList<ICertificateChecker>();

	/**
	 * When false, no OCSP service is asked; only OCSP responses embedded in the extended
	 * validation data count, see createEmbeddedOCSPState.
	 */
	private boolean useOCSP = true;

	/**
	 * When false, checkRevocationStatusCRL returns an empty VSCRL, and a failed OCSP lookup keeps
	 * its own severity instead of being set to 1.
	 */
	private boolean useCRL = true;

	public CommonPKICertificatePathValidator() {
		super();
	}

	/**
	 * The list is not checked for duplicates, so a checker added twice runs twice per certificate.
	 */
	public void addCertificateChecker(ICertificateChecker checker) {
		certificateCheckers.add(checker);
	}

	/**
	 * Always stores both an OCSP and a CRL state on vsCertificate. CRL is only consulted when OCSP
	 * produced no successful request state; otherwise the CRL slot gets a VSCRL(-1).
	 */
	protected void basicCheckRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath certificatePath, VSCertificate vsCertificate,
			IValidationParameters params) {
		// update revocation data
		IVSOCSP vsOCSP = checkRevocationStatusOCSP(certificate,
				certificatePath, params);
		IVSCRL vsCRL = null;
		// With CRL enabled, the OCSP failure is set to severity 1 because the CRL result can still
		// settle the revocation status.
		if (vsOCSP.getSuccessfulRequestState() == null) {
			// invalid ocsp treated as warning
			if (isUseCRL()) {
				((ValidationState) vsOCSP).setSeverity(1);
			}
			// No valid OCSP response: try CRL lookup
			vsCRL = checkRevocationStatusCRL(certificate, certificatePath,
					params);
		}
		vsCertificate.setOCSPState(vsOCSP);
		if (vsCRL == null) {
			// Used when OCSP succeeded, so the CRL state is never null for callers.
			vsCRL = new VSCRL(-1);
		}
		vsCertificate.setCRLState(vsCRL);
	}

	/**
	 * Hands the same mutable set of remaining critical OIDs to each checker in turn. Whatever is
	 * still in the set afterwards is reported as unprocessed by validateCertificatePath, so a
	 * checker that removes an OID it handles keeps it from being reported.
	 */
	protected void checkCriticalExtensions(IX509Certificate certificate,
			IValidationParameters params, Set<String>criticalExtensions,
			VSCertificate vsCertificate) {
		for (Iterator<ICertificateChecker> it = getCertificateCheckers()
				.iterator(); it.hasNext();) {
			ICertificateChecker checker = it.next();
			checker.checkCertificate(certificate, params, criticalExtensions,
					vsCertificate);
		}
	}

	/**
	 * check the subject dn and the subject alternative names against the
	 * name constraints.
	 * 
	 * @param cert
	 * @param permitted
	 * @param excluded
	 * @param vsCertificate
	 */
	protected void checkNames(IX509Certificate cert, Subtrees permitted,
			Subtrees excluded, VSCertificate vsCertificate) {

		// check subject name
		X500Principal principal = cert.getSubjectX500Principal();
		// Re-parses the DER encoding of the subject DN so the tools can compare it as an
		// ASN1Sequence against the dirName subtrees.
		ASN1InputStream dIn = new ASN1InputStream(principal.getEncoded());
		ASN1Sequence subjectASN1 = null;
		try {
			Object obj = dIn.readObject();
			subjectASN1 = (ASN1Sequence) obj;
			// Each name must pass both the permitted test and the excluded test; failing either
			// one invalidates the certificate without stopping the remaining name checks.
			if (!CommonPKICertificatePathValidatorTools.checkPermittedDirName(
					permitted.dirName, subjectASN1)) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDirName",//$NON-NLS-1$
										new Object[] {}));
			}
			if (!CommonPKICertificatePathValidatorTools.checkExcludedDirName(
					excluded.dirName, subjectASN1)) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDirName",//$NON-NLS-1$
										new Object[] {}));
			}
		} catch (IOException e) {
			vsCertificate.invalidate(CommonValidationMessages.ERROR_IO(e));
		}

		// check names in subject-alternative-name
		ASN1Sequence extValue = null;
		try {
			// Only email, DNS, URI and IP entries are checked below; other GeneralName forms in
			// the extension are skipped.
			extValue = (ASN1Sequence) CertificateTools.getExtensionValue(cert,
					SUBJECT_ALTERNATIVE_NAME);
			// Subject alternative name is optional !
			if (extValue != null) {
				GeneralNames subjectAltName = (GeneralNames) GeneralNames.FACTORY
						.create(extValue);
				GeneralName[] names = subjectAltName.getNames();
				for (int i = 0; i < names.length; i++) {
					if (names[i].isRFC822Name()) {
						String email = names[i].getRFC822Name();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedEmail(permitted.email, email)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeEMail",//$NON-NLS-1$
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedEmail(excluded.email, email)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeEMail",//$NON-NLS-1$
													new Object[] {}));
						}
					} else if (names[i].isDNSName()) {
						String dns = names[i].getDNSName();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedDNS(permitted.dns, dns)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDNS",//$NON-NLS-1$
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedDNS(excluded.dns, dns)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDNS",//$NON-NLS-1$
													new Object[] {}));
						}
					} else if (names[i].isUniformResourceIdentifier()) {
						String uri = names[i].getUniformResourceIdentifier();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedURI(permitted.uri, uri)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeURI",//$NON-NLS-1$
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedURI(excluded.uri, uri)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeURI",//$NON-NLS-1$
													new Object[] {}));
						}
					} else if (names[i].isIPAddress()) {
						byte[] ip = names[i].getIPAddress();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedIP(permitted.ip, ip)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeIP",//$NON-NLS-1$
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedIP(excluded.ip, ip)) {
							vsCertificate
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeIP",//$NON-NLS-1$
													new Object[] {}));
						}

					}
				}
			}
		} catch (IOException e) {
			// A read error on the alternative names invalidates the certificate but keeps any
			// subject-DN result already recorded.
			vsCertificate
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(e, SUBJECT_ALTERNATIVE_NAME));
		}
	}

	/**
	 * Self-signed certificates and certificates carrying OCSP_NOCHECK get no revocation states at
	 * all. The caller also skips this method when no issuer certificate is known.
	 */
	protected void checkRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params,
			VSCertificate vsCertificate) {
		if (CertificateTools.isSelfSigned(certificate)) {
			return;
		}
		if (certificate.getExtensionValue(OCSP_NOCHECK) != null) {
			return;
		}
		basicCheckRevocationStatus(certificate, certificatePath, vsCertificate,
				params);
	}

	/**
	 * Check the current state of the revocation status from CRL.
	 * 
	 * @param certificate
	 * @param certificatePath
	 * @param params
	 * @return
	 */
	protected IVSCRL checkRevocationStatusCRL(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		// Returns an empty VSCRL instead of null when CRL checking is off.
		if (!isUseCRL()) {
			return new VSCRL();
		}
		return ValidationContext.get().getCRLService()
				.validateCertificate(certificate, certificatePath, params);
	}

	/**
	 * Check the current state of the revocation status from OCSP.
	 * 
	 * @param certificate
	 * @param certificatePath
	 * @param params
	 * @return
	 */
	protected IVSOCSP checkRevocationStatusOCSP(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		// With OCSP turned off, the state comes only from OCSP responses the caller supplied.
		if (!isUseOCSP()) {
			return createEmbeddedOCSPState(certificate, certificatePath, params);
		}
		return ValidationContext.get().getOCSPService()
				.validateCertificate(certificate, certificatePath, params);
	}

	/**
	 * Builds an OCSP state from responses already present in the parameters. The state starts at
	 * severity 2 and stays empty when there is no extended validation data or no response. Each
	 * response that holds a single result for this certificate and issuer is added as an embedded
	 * request with state -1 and severity 2.
	 */
	protected IVSOCSP createEmbeddedOCSPState(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		//
		// check whether there is some evidence for this certificate
		//
		VSOCSP vsOCSP = new VSOCSP();
		vsOCSP.setSeverity(2);
		IExtendedValidationData validationData = params
				.getExtendedValidationData();
		if (validationData == null) {
			return vsOCSP;
		}
		IOCSPResponse[] ocspResponses = validationData.getOCSPResponses();
		if (ocspResponses.length == 0) {
			return vsOCSP;
		}
		IX509PublicKeyCertificate issuer = null;
		// Without a path the issuer stays null and is passed that way to getSingleResult.
		if (certificatePath != null) {
			issuer = certificatePath.getIssuerCertificate(certificate);
		}
		for (int i = 0; i < ocspResponses.length; i++) {
			IOCSPResponse occspResponse = ocspResponses[i];
			// A response is used only if it covers this certificate; responses for other
			// certificates in the data are ignored.
			if (occspResponse.getSingleResult(certificate, issuer) != null) {
				VSOCSPRequest vsOCSPRequest = new VSOCSPRequest(occspResponse,
						-1);
				vsOCSPRequest.setSeverity(2);
				vsOCSPRequest.setOrigin(Origin.embedded());
				vsOCSP.addRequestState(vsOCSPRequest);
			}
		}
		return vsOCSP;
	}

	/**
	 * Returns null when the extension is absent, which the caller treats as a missing CA flag
	 * except for a self-signed first certificate.
	 */
	protected BasicConstraints getBasicConstraints(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(certificate,
				BASIC_CONSTRAINTS);
		if (value == null) {
			return null;
		}
		return BasicConstraints.getInstance(value);
	}

	/**
	 * Returns the live list, so changes made through it affect later validations.
	 */
	public List<ICertificateChecker> getCertificateCheckers() {
		return certificateCheckers;
	}

	/**
	 * Prefers the time in the date-of-certificate-generation extension and falls back to notBefore
	 * when no generalized time is found. A parse failure of that time is rethrown as an
	 * IOException carrying the ParseException as its cause.
	 */
	protected Date getDateOfIssue(IX509Certificate certificate)
			throws IOException {
		ASN1GeneralizedTime gTime = ASN1GeneralizedTime
				.getInstance(CertificateTools.getExtensionValue(certificate,
						DATE_OF_CERT_GEN));
		if (gTime != null) {
			try {
				return gTime.getDate();
			} catch (ParseException e) {
				IOException ioException = new IOException();
				ioException.initCause(e);
				throw ioException;
			}
		}
		return certificate.getNotBefore();
	}

	/**
	 * Get the explicit accepted policies from certificate's
	 * certificatePolicies extension.
	 * 
	 * @param certificate
	 * @return
	 * @throws IOException
	 */
	protected Set<String> getExplicitPolicies(IX509Certificate certificate)
			throws IOException {
		// Collects policy OIDs from two places: the identifiers in certificatePolicies and the
		// statement ids in QCStatements. An empty result means the certificate names no policy,
		// which isAnyPolicy treats like anyPolicy.
		Set policies = new HashSet();
		// check for policies in certificatePolicies extension
		ASN1Sequence certificatePolicies = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, CERTIFICATE_POLICIES);
		if (certificatePolicies != null) {
			for (Enumeration e = certificatePolicies.getObjects(); e
					.hasMoreElements();) {
				PolicyInformation policyInformation = PolicyInformation
						.getInstance((ASN1Encodable) e.nextElement());
				policies.add(policyInformation.getPolicyIdentifier().getId());
			}
		}
		// check for policies in QCStatements extension
		ASN1Sequence QCStatements = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, QC_STATEMENTS);
		if (QCStatements != null) {
			for (Enumeration e = QCStatements.getObjects(); e.hasMoreElements();) {
				QCStatement qcStatement = QCStatement.getInstance((ASN1Encodable) e
						.nextElement());
				policies.add(qcStatement.getStatementId().getId());
			}
		}
		return policies;
	}

	/**
	 * Check for mapped policies of the policies set par.
	 * 
	 * @param certificate
	 * @param policies
	 * @return
	 * @throws IOException
	 */
	protected Set<String> getMappedPolicies(IX509Certificate certificate,
			Set<String> policies) throws IOException {
		// Each policy-mapping entry is an (issuerDomainPolicy, subjectDomainPolicy) pair; the
		// subject side is added when the issuer side is in policies. For example, with policies
		// {A} and mappings A→C and B→D the result is {C}.
		Set mappedPolices = new HashSet();
		// check for policies in policyMappings extension
		ASN1Sequence policyMappings = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, POLICY_MAPPINGS);
		if (policyMappings != null) {
			for (Enumeration e = policyMappings.getObjects(); e
					.hasMoreElements();) {
				ASN1Sequence sequence = (ASN1Sequence) e.nextElement();
				ASN1ObjectIdentifier issuerDomainPolicy = (ASN1ObjectIdentifier) sequence
						.getObjectAt(0);
				ASN1ObjectIdentifier subjectDomainPolicy = (ASN1ObjectIdentifier) sequence
						.getObjectAt(1);
				String issuerDomainPolicyStr = issuerDomainPolicy.getId();
				String subjectDomainPolicyStr = subjectDomainPolicy.getId();
				if (policies.contains(issuerDomainPolicyStr)) {
					mappedPolices.add(subjectDomainPolicyStr);
				}
			}
		}
		return mappedPolices;
	}

	/**
	 * Returns the certificates from position 1 up to and including the first one equal to
	 * certificate; for a path [root, ca, leaf] and ca this gives [root, ca]. If none is equal, the
	 * segment holds only certificate itself.
	 */
	protected IX509CertificatePath getPathSegment(
			IX509Certificate certificate, IX509CertificatePath certificatePath) {
		List certificateSegmentList = new ArrayList();
		boolean matchFound = false;
		for (int i = 1; i <= certificatePath.size(); i++) {
			IX509Certificate member = certificatePath.getCertificate(i);
			certificateSegmentList.add(member);
			if (member.equals(certificate)) {
				matchFound = true;
				break;
			}
		}
		if (!matchFound) {
			certificateSegmentList = new ArrayList();
			certificateSegmentList.add(certificate);
		}
		return new X509CertificatePath(certificateSegmentList);
	}

	/**
	 * Empty or null sets count as anyPolicy, so the empty set returned when both sides are
	 * anyPolicy still means "any". When only one side is anyPolicy, the other set is returned as
	 * it is, not copied. Otherwise the result holds exactly the elements common to both sets.
	 */
	protected Set<String> intersection(Set<String> first, Set<String> second) {
		// Check if one of the parameters is the 'anyPolicy'
		if (isAnyPolicy(first)) {
			// first is anyPolicy
			if (isAnyPolicy(second)) {
				// second is anyPolicy
				return new HashSet();
			}
			return second;
		}
		if (isAnyPolicy(second)) {
			// second is anyPolicy => result is first
			return first;
		}
		Set intersection = new HashSet();
		for (Iterator<String> i = first.iterator(); i.hasNext();) {
			String firstElement = i.next();
			if (second.contains(firstElement)) {
				intersection.add(firstElement);
			}
		}
		for (Iterator<String> i = second.iterator(); i.hasNext();) {
			String secondElement = i.next();
			if (first.contains(secondElement)) {
				intersection.add(secondElement);
			}
		}
		return intersection;
	}

	/**
	 * A null set, an empty set and a set holding the anyPolicy OID are all treated as
	 * unrestricted.
	 */
	protected boolean isAnyPolicy(Set<String> policies) {
		return policies == null || policies.isEmpty()
				|| policies.contains(OID_ANY_POLICY);
	}

	/**
	 * The chain-model fallback is allowed only when QCTools finds a postulated qualification or a
	 * BNETZA-issued path. An IOException from either test yields false.
	 */
	protected boolean isChainModelApplicable(IX509CertificatePath path) {
		try {
			return QCTools.isQualificationPostulated(path)
					|| QCTools.isBNETZAIssued(path);
		} catch (IOException e) {
			// ignore
		}
		return false;
	}

	/**
	 * Returns false whatever the result holds.
	 */
	protected boolean isChainModelApplicableRevoc(IVSCertificatePath result) {
		return false;
	}

	public boolean isUseCRL() {
		return useCRL;
	}

	public boolean isUseOCSP() {
		return useOCSP;
	}

	/**
	 * Non-public-key certificates and unreadable key usage both answer false. A certificate
	 * without key usage may sign, and one with key usage must have the keyCertSign bit set.
	 */
	protected boolean maySignCert(IX509Certificate certificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			// not a public key certificate: may not sign anything
			return false;
		}
		ASN1Primitive extValue = null;
		try {
			extValue = CertificateTools.getExtensionValue(certificate, KEY_USAGE);
		} catch (IOException e) {
			return false;
		}
		if (extValue == null) {
			// no key usage restriction: may sign cert
			return true;
		}
		// checkbit 5 : keyCertSign
		KeyUsage usage = KeyUsage.getInstance(extValue);
		return usage.hasUsages(KeyUsage.keyCertSign);
	}

	public void setUseCRL(boolean useCRL) {
		this.useCRL = useCRL;
	}

	public void setUseOCSP(boolean useOCSP) {
		this.useOCSP = useOCSP;
	}

	/**
	 * Uses the same anyPolicy handling as intersection. When neither side is anyPolicy the result
	 * is a new set with all elements of both.
	 */
	protected Set<String> union(Set<String> first, Set<String> second) {
		// Check if one of the parameters is the 'anyPolicy'
		if (isAnyPolicy(first)) {
			// first is anyPolicy
			if (isAnyPolicy(second)) {
				// second is anyPolicy
				return new HashSet();
			}
			return second;
		}
		if (isAnyPolicy(second)) {
			// second is anyPolicy => result is first
			return first;
		}
		// both are not anyPolicy => no anyPolicy in union
		Set union = new HashSet();
		union.addAll(first);
		union.addAll(second);
		return union;
	}

	/**
	 * Reads this certificate's name constraints into the sets carried down the path. Permitted
	 * subtrees narrow the sets from the certificates above, while excluded subtrees are added to
	 * what was already excluded. Subtree bases of other name forms are ignored.
	 */
	protected void updateNameSubtrees(IX509Certificate cert,
			Subtrees permitted, Subtrees excluded) throws IOException {
		ASN1Primitive ext = CertificateTools.getExtensionValue(cert,
				NAME_CONSTRAINTS);
		if (ext != null) {
			NameConstraints nc = NameConstraints.getInstance(ext);
			// get permitted subtrees
			GeneralSubtree[] pSubTree = nc.getPermittedSubtrees();
			if (pSubTree != null) {
				// The subtrees of one certificate widen each other: each is intersected with the
				// set from the certificates above, and the results are joined.
				Subtrees narrowed = new Subtrees();
				// Each tool call gets a copy of the current permitted set, so permitted stays
				// unchanged until all subtrees of this certificate have been processed.
				for (GeneralSubtree subtree : pSubTree) {
					org.bouncycastle.asn1.x509.GeneralName name = subtree.getBase();
					switch (name.getTagNo()) {
					case org.bouncycastle.asn1.x509.GeneralName.rfc822Name:
						String email = DERIA5String.getInstance(name.getName())
								.getString();
						narrowed.email.addAll(CommonPKICertificatePathValidatorTools
								.intersectEmail(new HashSet(permitted.email), email));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.directoryName:
						narrowed.dirName.addAll(CommonPKICertificatePathValidatorTools
								.intersectDirName(new HashSet(permitted.dirName),
										ASN1Sequence.getInstance(name.getName())));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.dNSName:
						String dns = DERIA5String.getInstance(name.getName())
								.getString();
						narrowed.dns.addAll(CommonPKICertificatePathValidatorTools
								.intersectDNS(new HashSet(permitted.dns), dns));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier:
						String uri = DERIA5String.getInstance(name.getName())
								.getString();
						narrowed.uri.addAll(CommonPKICertificatePathValidatorTools
								.intersectURI(new HashSet(permitted.uri), uri));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.iPAddress:
						byte[] ip = ASN1OctetString.getInstance(name.getName())
								.getOctets();
						narrowed.ip.addAll(CommonPKICertificatePathValidatorTools
								.intersectIP(new HashSet(permitted.ip), ip));
						break;
					}
				}
				// A name form this certificate does not constrain keeps its set.
				if (!narrowed.email.isEmpty())
					permitted.email = narrowed.email;
				if (!narrowed.dirName.isEmpty())
					permitted.dirName = narrowed.dirName;
				if (!narrowed.dns.isEmpty())
					permitted.dns = narrowed.dns;
				if (!narrowed.uri.isEmpty())
					permitted.uri = narrowed.uri;
				if (!narrowed.ip.isEmpty())
					permitted.ip = narrowed.ip;
			}
			// get excluded subtrees
			GeneralSubtree[] eSubTree = nc.getExcludedSubtrees();
			// Excluded subtrees only ever grow, because each base is joined with what the
			// certificates above already excluded.
			if (eSubTree != null) {
				for (GeneralSubtree subtree : eSubTree) {
					org.bouncycastle.asn1.x509.GeneralName name = subtree.getBase();
					switch (name.getTagNo()) {
					case org.bouncycastle.asn1.x509.GeneralName.rfc822Name:
						String email = DERIA5String.getInstance(name.getName())
								.getString();
						excluded.email = CommonPKICertificatePathValidatorTools
								.unionEmail(excluded.email, email);
						break;
					case org.bouncycastle.asn1.x509.GeneralName.directoryName:
						excluded.dirName = CommonPKICertificatePathValidatorTools.unionDirName(
								excluded.dirName,
								ASN1Sequence.getInstance(name.getName()));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.dNSName:
						String dns = DERIA5String.getInstance(name.getName())
								.getString();
						excluded.dns = CommonPKICertificatePathValidatorTools
								.unionDNS(excluded.dns, dns);
						break;
					case org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier:
						String uri = DERIA5String.getInstance(name.getName())
								.getString();
						excluded.uri = CommonPKICertificatePathValidatorTools
								.unionURI(excluded.uri, uri);
						break;
					case org.bouncycastle.asn1.x509.GeneralName.iPAddress:
						byte[] ip = ASN1OctetString.getInstance(name.getName())
								.getOctets();
						excluded.ip = CommonPKICertificatePathValidatorTools
								.unionIP(excluded.ip, ip);
						break;
					}
				}
			}
		}
	}

	/**
	 * Checks the leaf's validity-model extension first. If it is readable and present, it
	 * overrides the model given in params, and an unreadable extension returns an invalid path
	 * without running any other check.
	 */
	@Override
	public IVSCertificatePath validateCertificatePath(
			IX509CertificatePath certificatePath, IValidationParameters params) {
		//
		// check hybrid
		//
		EnumValidityModel overriddenModel = null;
		IX509Certificate cert = certificatePath.getLeafCertificate();
		try {
			ValidityModel vMod = CertificateTools.getValidityModel(cert);
			if (vMod != null) {
				overriddenModel = EnumValidityModel.lookupItem(vMod.getId());
			}
		} catch (IOException e) {
			VSCertificatePath invalidPath = new VSCertificatePath(
					certificatePath);
			invalidPath.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
					e, "1.3.6.1.4.1.8301.3.5")); //$NON-NLS-1$
			return invalidPath;
		}
		// if we do not have weird override in certificate we take the param
		EnumValidityModel currentModel = overriddenModel;
		// A model of null in both places is a caller error and throws instead of returning a
		// result.
		if (currentModel == null) {
			currentModel = params.getValidityModel();
		}
		if (currentModel == null) {
			throw new IllegalArgumentException("model is null");
		}
		// determine primary and fallback model; models that are NOT fallback
		// models return 'null' for fallback
		EnumValidityModel primaryModel = null;
		EnumValidityModel fallbackModel = null;
		// HYBRID_FALLBACK runs as HYBRID and SHELL_FALLBACK as SHELL, each with CHAIN as the
		// second attempt. Plain CHAIN, HYBRID and SHELL get no second attempt.
		if (currentModel == EnumValidityModel.CHAIN
				|| currentModel == EnumValidityModel.HYBRID
				|| currentModel == EnumValidityModel.SHELL) {
			primaryModel = currentModel;
			// fallbackModel remains at null
		} else if (currentModel == EnumValidityModel.HYBRID_FALLBACK) {
			primaryModel = EnumValidityModel.HYBRID;
			fallbackModel = EnumValidityModel.CHAIN;
		} else if (currentModel == EnumValidityModel.SHELL_FALLBACK) {
			primaryModel = EnumValidityModel.SHELL;
			fallbackModel = EnumValidityModel.CHAIN;
		}
		// Only CHAIN switches the loop to testing each issuer at the issuance date of the
		// certificate below it; hybrid and shell both run with chainModel false.
		boolean chainModel = primaryModel == EnumValidityModel.CHAIN;
		//
		// attempt to validate certificate with primary model
		// if certificate is not valid and a fallback model is explicitly
		// applied, check whether using that model would lead to a valid
		// result as well and use the result of the fallback model instead.
		//
		VSCertificatePath result = validateCertificatePath(certificatePath,
				params, chainModel);
		// set validation model used at the very end
		result.setValidationModel(primaryModel.getLabel());
		// check whether we have to switch the model because hybrid result
		// was not valid
		if (fallbackModel != null && result.isInvalid()) {
			// The second run replaces the first result completely, including its model label, and
			// only paths that isChainModelApplicable accepts get it. For other paths the invalid
			// primary result stands.
			if (isChainModelApplicable(certificatePath)) {
				chainModel = fallbackModel == EnumValidityModel.CHAIN;
				result = validateCertificatePath(certificatePath, params,
						chainModel);
				// use fallback model instead of original
				result.setValidationModel(fallbackModel.getLabel());
			}
		}
		return result;
	}

	/**
	 * 
	 * Validates the certificate path.
	 * 
	 * @param certificatePath
	 *            the path to be validated.
	 * @param params
	 *            additional parameters that direct the validation
	 * @param chainModel
	 *            should validation take place according to chain model
	 * @return the validation result for the path.
	 */
	protected VSCertificatePath validateCertificatePath(
			IX509CertificatePath certificatePath, IValidationParameters params,
			boolean chainModel) {
		// Runs the per-certificate checks from position 1 to n. Each certificate state is added to
		// result exactly once, either at a stop point with continue or at the end of the loop
		// body. chainingOk is cleared for a bad signature or an issuance date outside the issuer's
		// validity, independently of the certificate states.
		int n;
		//
		// Variable definition according to RFC 3280
		//
		VSCertificatePath result = new VSCertificatePath(certificatePath,
				0);
		// Starts true; only signature failures and issuance dates outside the issuer's validity
		// clear it.
		result.setChainingOk(true);
		int i;
		//
		// 6.1.1 (a)
		//
		n = certificatePath.size();
		//
		// (b)
		//
		Subtrees permittedSubtreesDN = new Subtrees();
		//
		// (c)
		//
		Subtrees excludedSubtreesDN = new Subtrees();
		//
		// (f)
		//
		Set acceptedPolicies = new HashSet();
		//
		// (g) ignore length
		//
		int explicitPolicy = n + 1;
		//
		// (i) ignore length
		//
		int policyMapping = n + 1;
		//
		// processing begins
		//
		boolean valid = true;
		// Position 1 is the top of the path and position n the end entity, which is why
		// certificate i-1 serves as issuer of certificate i.
		for (i = 1; i <= n; i++) {
			IX509Certificate certificate = certificatePath.getCertificate(i);
			IX509PublicKeyCertificate caCert = null;
			VSCertificate vsCertificate = new VSCertificate(certificate,
					0);
			// The first certificate is verified against itself only when it is self-signed;
			// otherwise it gets no signature check at all.
			if (i > 1) {
				caCert = (IX509PublicKeyCertificate) certificatePath
						.getCertificate(i - 1);
			} else if (CertificateTools.isSelfSigned(certificate)) {
				caCert = (IX509PublicKeyCertificate) certificate;
			}
			// The signature is checked even after an earlier failure, so later certificates still
			// report their signature state before being marked with state -1 below.
			if (caCert != null) {
				verifySignature(certificate, caCert, vsCertificate);
				if (!vsCertificate.getSignatureState().isValid()) {
					result.setChainingOk(false);
				}
				if (vsCertificate.isInvalid()) {
					result.addCertificateState(vsCertificate);
					valid = false;
					continue;
				}
			}
			// Once an earlier certificate failed, this one keeps its signature result but gets
			// state -1 and no further checks.
			if (!valid) {
				// if validation is broken we no longer continue :-)
				vsCertificate.setState(-1);
				result.addCertificateState(vsCertificate);
				continue;
			}
			//
			// 6.1.3 (a) (b)
			//
			ValidationParameters currentParams = ValidationParameters
					.copy(params);
			// Every certificate except the end entity is compared with the issuance date of the
			// certificate it signed. For example, a CA valid from one year to the next whose
			// subordinate was issued after its notAfter clears chainingOk but does not by itself
			// invalidate the CA.
			if (i < n) {
				IX509Certificate tbs = certificatePath.getCertificate(i + 1);
				try {
					Date cmp = getDateOfIssue(tbs);
					if (cmp.before(certificate.getNotBefore())
							|| cmp.after(certificate.getNotAfter())) {
						result.setChainingOk(false);
					}
					// In the chain model the per-certificate copy of the parameters gets this
					// date, so with n = 3 the root is tested at the issue date of certificate 2,
					// certificate 2 at the issue date of the leaf, and the leaf at the date from
					// params.
					if (chainModel) {
						currentParams.setDateToTest(cmp);
					}
				} catch (IOException e) {
					vsCertificate.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					result.addCertificateState(vsCertificate);
					valid = false;
					continue;
				}
			}
			// Without the chain model this is the date from params for every certificate.
			Date date = currentParams.getDateToTest();
			vsCertificate.setReferenceDate(date);
			DefaultValidationState timecheckResult = new DefaultValidationState();
			// Exactly one of three outcomes is recorded: not yet valid, expired, or an info
			// message for a successful time check.
			if (date.before(certificate.getNotBefore())) {
				timecheckResult.invalidate(Msg
						.getString(
								"CommonPKICertificatePathValidator.ErrorCertificateNotYetValid",//$NON-NLS-1$
								new Object[] { DATE_FORMAT.format(date) }));
			} else if (date.after(certificate.getNotAfter())) {
				timecheckResult.invalidate(Msg
						.getString(
								"CommonPKICertificatePathValidator.ErrorCertificateExpired",//$NON-NLS-1$
								new Object[] { DATE_FORMAT.format(date) }));
			} else {
				timecheckResult.increaseState(0);
				timecheckResult
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString(
												"CommonPKICertificatePathValidator.InfoTimeCheckSuccesful",//$NON-NLS-1$
												new Object[] { DATE_FORMAT
														.format(date) })));
			}
			vsCertificate.setValidityPeriodState(timecheckResult);
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			// Revocation is only checked when an issuer certificate is known, and against the path
			// segment from the top down to this certificate.
			if (caCert != null) {
				checkRevocationStatus(certificate,
						getPathSegment(certificate, certificatePath),
						currentParams, vsCertificate);
			}
			//
			// 6.1.3 (2b)
			//
			if (caCert != null
					&& !caCert.getSubjectX500Principal().equals(
							certificate.getIssuerX500Principal())) {
				// Issuer and subject names are compared as X500Principal values; a signature that
				// verifies does not make up for a name mismatch.
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorNotCorrectlyChained",//$NON-NLS-1$
										new Object[] {}));
			}
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			//
			// 6.1.4 (a) NOT HANDLED
			//
			// 6.1.4 (b) NOT HANDLED
			//
			// 6.1.4 (c) NOT HANDLED
			//
			// 6.1.4 (d) NOT HANDLED
			//
			// 6.1.4 (e) NOT HANDLED
			//
			// 6.1.4 (f) NOT HANDLED
			//
			// 6.1.4 (g) NOT HANDLED
			//
			// 6.1.4 (h)
			//
			if (i < n) {
				// Only certificates that sign another certificate in the path must be CAs; the end
				// entity at position n skips this block.
				boolean isCa = false;
				BasicConstraints constraints = null;
				try {
					constraints = getBasicConstraints(certificate);
				} catch (IOException e) {
					vsCertificate
							.invalidate(CommonValidationMessages
									.ERROR_IO_EXTENSION(e, BASIC_CONSTRAINTS));
				}
				if (constraints == null) {
					// A self-signed first certificate without basic constraints is accepted; any
					// other issuing certificate without them is not.
					if (!(i == 1 && CertificateTools.isSelfSigned(certificate))) {
						vsCertificate
								.invalidate(Msg
										.getString(
												"CommonPKICertificatePathValidator.ErrorCAFlagMissing",//$NON-NLS-1$
												new Object[] {}));
					}
				} else {
					isCa = constraints.isCA();
					if (!isCa) {
						vsCertificate
								.invalidate(Msg
										.getString(
												"CommonPKICertificatePathValidator.ErrorCAFlagMissing",//$NON-NLS-1$
												new Object[] {}));
					}
					//
					// 6.1.4 (k) restcheck of (h)
					//
					BigInteger pathLenConstraint = constraints
							.getPathLenConstraint();
					// n - 1 - i counts the intermediate certificates below this one, not counting
					// the end entity. With n = 4 and i = 1 that is 2, so a pathLenConstraint of 1
					// invalidates the certificate while 2 passes.
					if (pathLenConstraint != null
							&& n - 1 - i > pathLenConstraint.intValue()) {
						vsCertificate
								.invalidate(Msg
										.getString(
												"CommonPKICertificatePathValidator.ErrorFollowingPathTooLong",//$NON-NLS-1$
												new Object[] {}));
					}
				}
				// Runs even if basic constraints were missing or unreadable, so a certificate can
				// collect several errors before the stop check.
				if (!maySignCert(certificate)) {
					vsCertificate
							.invalidate(Msg
									.getString(
											"CommonPKICertificatePathValidator.ErrorCertificateMustNotSignCerts",//$NON-NLS-1$
											new Object[] {}));
				}
			}
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			//
			// 6.1.4 (i) cases 1) and 2)
			//
			if (certificate instanceof IX509PublicKeyCertificate) {
				// Names are checked against the subtrees from the certificates above before this
				// certificate's own constraints are merged in, so a CA's constraints only bind the
				// certificates below it.
				checkNames(certificate, permittedSubtreesDN,
						excludedSubtreesDN, vsCertificate);
			}
			//
			// 6.1.4 (j) NOT HANDLED
			//
			//
			// 6.1.4 (k) restcheck of (h) - see above
			//
			//
			// 6.1.4 (l)
			//
			try {
				// Must come after checkNames for the reason above; a read failure invalidates this
				// certificate and stops the path.
				updateNameSubtrees(certificate, permittedSubtreesDN,
						excludedSubtreesDN);
			} catch (IOException e) {
				vsCertificate
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			//
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			//
			// 6.1.5 (1) NOT HANDLED
			//
			Set explicitPolicies = null;
			try {
				// On an IOException explicitPolicies stays null, which intersection and
				// isAnyPolicy treat as anyPolicy.
				explicitPolicies = getExplicitPolicies(certificate);
			} catch (IOException e) {
				vsCertificate
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			// Applies while explicitPolicy exceeds the position, which is the case for every
			// certificate until a policy constraint lowers it. A certificate without any policy
			// counts as anyPolicy, so intersection returns the initial policies, the set is not
			// empty and the test passes.
			if (explicitPolicy > i
					&& !(isAnyPolicy(currentParams.getInitialPolicies()))
					&& (intersection(explicitPolicies,
							currentParams.getInitialPolicies()).isEmpty())) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorInvalidPolicies",//$NON-NLS-1$
										new Object[] {}));
			}
			//
			// 6.1.5 (2)+(3) NOT HANDLED
			//
			//
			// 6.1.5 (4) and 6.1.6 partially handled
			//
			Set policyMappings = null;
			try {
				// The mappings are tested against the policies accepted so far, not against this
				// certificate's own policies.
				policyMappings = getMappedPolicies(certificate, acceptedPolicies);
			} catch (IOException e) {
				vsCertificate
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			// policyMapping starts at n + 1, so any mapping of an accepted policy is rejected
			// until a policy constraint lowers the counter. For example, q = 1 at position 2 sets
			// it to 3, and a mapping in certificate 3 is then allowed because 3 > 3 is false.
			if (policyMapping > i && policyMappings != null
					&& !policyMappings.isEmpty()) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorInvalidPolicyMapping",//$NON-NLS-1$
										new Object[] {}));
			}
			// Before the first certificate acceptedPolicies is empty, that is anyPolicy, so the
			// intersection is just this certificate's own policies.
			Set policyIntersection = intersection(explicitPolicies,
					acceptedPolicies);
			// Only a critical certificatePolicies extension makes an empty overlap with the
			// accepted policies fatal.
			if (CertificateTools.isCriticalExtension(certificate,
					CERTIFICATE_POLICIES)
					&& !isAnyPolicy(acceptedPolicies)
					&& policyIntersection.isEmpty()) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorInvalidPolicies",//$NON-NLS-1$
										new Object[] {}));
			}
			//
			// 6.1.5 (5) NOT HANDLED
			//
			//
			// map the policies of the intersection; on failure the previous
			// mapping is kept
			//
			Set mappedPolices = policyMappings;
			try {
				// For example, with accepted anyPolicy, certificate policies {A, B} and a mapping
				// A→C, the intersection is {A, B}, the mapping gives {C} and acceptedPolicies
				// becomes {A, B, C}.
				mappedPolices = getMappedPolicies(certificate, policyIntersection);
			} catch (IOException e) {
				vsCertificate
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			//
			// 6.1.5 (7) partially handled
			//
			acceptedPolicies = union(mappedPolices, policyIntersection);
			// check the intersection of acceptable policies and initialPolicies
			Set serverPolicyTest = intersection(
					currentParams.getInitialPolicies(), acceptedPolicies);
			// Repeats the initial-policy test against the updated accepted set, regardless of the
			// explicitPolicy counter.
			if (!isAnyPolicy(currentParams.getInitialPolicies())
					&& serverPolicyTest.isEmpty()) {
				vsCertificate
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorInvalidPolicies",//$NON-NLS-1$
										new Object[] {}));
			}
			//
			// (k) NOT HANDLED
			//
			//
			// (l) NOT HANDLED
			//
			//
			// (n) NOT all extensions handled - partially 2.5.29.36, 2.5.29.30
			//
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			//
			// 6.2 Wrap up
			//
			ASN1Sequence pc = null;
			// The counters are lowered only after this certificate's own policy checks, so a
			// constraint takes effect from the next certificate on.
			try {
				pc = (ASN1Sequence) CertificateTools.getExtensionValue(
						certificate, POLICY_CONSTRAINTS);
			} catch (IOException e) {
				vsCertificate.invalidate(CommonValidationMessages
						.ERROR_IO_EXTENSION(e, POLICY_CONSTRAINTS));
			}
			if (pc != null) {
				for (Enumeration it = pc.getObjects(); it.hasMoreElements();) {
					ASN1TaggedObject object = (ASN1TaggedObject) it
							.nextElement();
					// Tag 0 is taken as the explicit-policy skip count and tag 1 as the
					// mapping-inhibit count, both as implicitly tagged integers. A counter can
					// only go down: p = 0 at position 2 sets explicitPolicy to 2, so the
					// initial-policy test is skipped from certificate 3 on.
					switch (object.getTagNo()) {
					case 0:
						int p = ASN1Integer.getInstance(object, false).getValue()
								.intValue();
						if (p + i < explicitPolicy) {
							explicitPolicy = p + i;
						}
						break;
					case 1:
						int q = ASN1Integer.getInstance(object, false).getValue()
								.intValue();
						if (q + i < policyMapping) {
							policyMapping = q + i;
						}
						break;
					default: // ignore extensions
					}
				}
			}
			if (vsCertificate.isInvalid()) {
				result.addCertificateState(vsCertificate);
				valid = false;
				continue;
			}
			//
			// check unsupported extensions
			//
			Set criticalExtensions = new HashSet();
			// Copies the OIDs so that removing the ones handled here does not touch the
			// certificate's own set.
			if (certificate.getCriticalExtensionOIDs() != null) {
				criticalExtensions.addAll(certificate
						.getCriticalExtensionOIDs());
			}
			criticalExtensions.remove(KEY_USAGE);
			criticalExtensions.remove(EXTENDED_KEY_USAGE);
			criticalExtensions.remove(CERTIFICATE_POLICIES);
			criticalExtensions.remove(POLICY_MAPPINGS);
			criticalExtensions.remove(POLICY_CONSTRAINTS);
			criticalExtensions.remove(BASIC_CONSTRAINTS);
			criticalExtensions.remove(SUBJECT_ALTERNATIVE_NAME);
			criticalExtensions.remove(NAME_CONSTRAINTS);
			criticalExtensions.remove(AUTHORITY_INFO_ACCESS);
			criticalExtensions.remove(QC_STATEMENTS);
			// meaningless extension for chain validation
			criticalExtensions.remove(OCSP_NOCHECK);
			criticalExtensions.remove(DATE_OF_CERT_GEN);
			// The checkers see only the critical OIDs not already handled by this class.
			checkCriticalExtensions(certificate, currentParams,
					criticalExtensions, vsCertificate);
			// Every OID still left produces its own unprocessed-critical-extension error.
			if (!criticalExtensions.isEmpty()) {
				for (Iterator cIt = criticalExtensions.iterator(); cIt
						.hasNext();) {
					String oid = (String) cIt.next();
					vsCertificate
							.invalidate(CommonValidationMessages.ERROR_UNPROCESSED_CRITICAL_EXTENSION(oid));
				}
			}
			// Added unconditionally here, since all earlier stop points have already added the
			// state and left the iteration.
			result.addCertificateState(vsCertificate);
			if (vsCertificate.isInvalid()) {
				// we conclude we have to stop :-)
				valid = false;
			}
		}
		// The result holds one state per certificate in path order, with -1 for those that follow
		// the first invalid one.
		return result;
	}

	protected void verifySignature(IX509Certificate certificate,
			IX509PublicKeyCertificate caCert, VSCertificate vsCertificate) {
		// Records the outcome as the signature state only; the loop decides from that state
		// whether chaining is broken.
		X509SignatureValidator validator = X509SignatureValidator
				.createCertificateInstance();
		vsCertificate.setSignatureState(validator.validate(certificate, caCert));
	}
}
