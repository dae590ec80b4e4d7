/*
 * Gathers revocation data, as OCSP responses or CRLs, for the signer and attribute certificates a
 * subclass supplies, and wraps it in ExtendedValidationData. collect() has getCertificatePath
 * build each certificate's path, with revocation checks off and the subclass's additional
 * certificates as candidates. It then hands whole paths or prefixes to the path-level
 * collectRevocationInfo. That method tries OCSP, then CRL, as getType allows, and records one
 * result per leaf certificate in a map shared across the whole run. With depth ALL it also
 * recurses into the certificate from the chosen request state. The non-null results are stored via
 * setRevocationInfo and split by type, so depth, type and failOnError must be set before
 * collect().
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ValidationDataCollector implements IValidationDataCollector {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * SIGNER is the default, so unless changed only the complete path of each certificate is
	 * processed and no recursion follows.
	 */
	private RevocationInfoDepth depth = RevocationInfoDepth.SIGNER;

	private RevocationInfoType type = RevocationInfoType.META.getDefault();

	/**
	 * When false, a certificate for which neither OCSP nor CRL yields data is logged at debug
	 * level and left without revocation data.
	 */
	private boolean failOnError = false;

	private long maxSize = -1;

	/**
	 * Null until collect() or setRevocationInfo runs; getCRLs and getOCSPs iterate it, so it must
	 * be set before they are called.
	 */
	private List<Object> revocationInfo;

	protected ValidationDataCollector() {
		super();
	}

	public IExtendedValidationData collect() throws IOException {
		// Gather all CRL and OCSP data for the signer and attribute
		// certificates.
		Map<IX509Certificate, Object> signerRevocationInfo = new HashMap<IX509Certificate, Object>();
		Args args = Args.create();
		// One context built from empty arguments serves every certificate and every recursive call
		// in this run.
		IValidationContext validationContext = ValidationContextFactory.get().createValidationContext(args);
		List<IX509Certificate> certs = new ArrayList<IX509Certificate>();
		certs.addAll(Arrays.asList(getSignerCertificates()));
		certs.addAll(Arrays.asList(getAttributeCertificates()));
		for (IX509Certificate cert : certs) {
			collectRevocationInfo(cert, validationContext, signerRevocationInfo);
		}

		// The set drops the nulls that failed lookups leave behind and collapses equal results,
		// for example one CRL recorded for two certificates of the same issuer; the resulting list
		// order is not defined.
		Set<Object> cleanedRevocationInfo = new HashSet<Object>();
		for (Object revocationInfo : signerRevocationInfo.values()) {
			if (revocationInfo != null) {
				cleanedRevocationInfo.add(revocationInfo);
			}
		}
		List<Object> revocationInfo = new ArrayList<Object>(cleanedRevocationInfo);
		setRevocationInfo(revocationInfo);

		IExtendedValidationData extendedValidationData = createExtendedValidationData();
		return extendedValidationData;
	}

	protected void collectRevocationInfo(IX509Certificate certificate, IValidationContext validationContext,
			Map<IX509Certificate, Object> revocationInfo) throws IOException {
		IX509CertificatePath certificatePath = getCertificatePath(certificate);
		List<IX509Certificate> signerCertPathFromSignerToTrustedAnchor = new ArrayList<IX509Certificate>();

		// minimal depth of the certificate path from which revocation info
		// is collected; by default every partial path is collected
		int collectCertsFromDepth = 1;

		// start at the root
		int currentDepth = 1;

		// if we require all certificates to be collected, we start from depth 1
		if (getDepth().getValue() < RevocationInfoDepth.ALL.getValue()) {
			// otherwise only the complete path is collected
			collectCertsFromDepth = certificatePath.size();
		}

		// Example with a path of 3 certificates: below ALL, collectCertsFromDepth is 3, so only
		// the full list is processed once; with ALL, the lists of sizes 1, 2 and 3 are each
		// processed, each keyed by its own leaf certificate.
		for (; currentDepth <= certificatePath.size(); currentDepth++) {
			IX509Certificate currentCertificate = certificatePath.getCertificate(currentDepth);
			signerCertPathFromSignerToTrustedAnchor.add(currentCertificate);

			// Collect  if current depth is greater than or equal to the minimum collection depth
			if (currentDepth >= collectCertsFromDepth) {
				IX509CertificatePath signerCertPath = new X509CertificatePath(
						signerCertPathFromSignerToTrustedAnchor);
				collectRevocationInfo(signerCertPath, validationContext, revocationInfo);
			}
		}
	}

	protected void collectRevocationInfo(IX509CertificatePath certificatePath, IValidationContext validationContext,
			Map<IX509Certificate, Object> revocationInfo) throws IOException {
		IX509Certificate transitiveSignerCert0 = certificatePath.getLeafCertificate();
		// The map doubles as a visited set, so a leaf already handled, with or without success, is
		// never queried twice.
		if (revocationInfo.containsKey(transitiveSignerCert0)) {
			return;
		}
		// Marking the leaf with null before any lookup stops the recursion below from looping back
		// to the same certificate.
		revocationInfo.put(transitiveSignerCert0, null);
		// OCSP goes first; its success returns early, so CRL is tried only when OCSP is disabled
		// or fails.
		if (getType().isOcsp()) {
			IOCSPService ocspService = validationContext.getOCSPService();
			try {
				IVSOCSP ocspValidatorResult = ocspService.validateCertificate(transitiveSignerCert0, certificatePath,
						new ValidationParameters());
				IVSOCSPRequest bestOCSPRequestState = getBestOCSPRequestState(ocspValidatorResult);
				if (bestOCSPRequestState.getResponse() == null) {
					// The fallback state from getBestOCSPRequestState may have no response;
					// throwing here routes it to the catch block and on to CRL.
					throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorOCSPRequestNotMade"));
				}
				revocationInfo.put(transitiveSignerCert0, bestOCSPRequestState.getResponse());
				if (getDepth().getValue() >= RevocationInfoDepth.ALL.getValue()) {
					IX509Certificate transitiveSignerCert1 = bestOCSPRequestState.getCertificateState()
							.getX509Certificate();
					if (transitiveSignerCert1 != null) {
						// An IOException from this recursive call is also caught below, so it
						// leads to the CRL attempt rather than out of the method.
						collectRevocationInfo(transitiveSignerCert1, validationContext, revocationInfo);
					}
				}
				return;
			} catch (IOException exc) {
				// Swallowing the error is what lets the CRL branch run as a fallback.
				Log.log(Level.DEBUG, exc.getMessage(), exc);
			}
		}
		if (getType().isCrl()) {
			ICRLService crlService = validationContext.getCRLService();
			try {
				ValidationParameters p = new ValidationParameters();
				// The CRL provider is set explicitly here; without it the service gets default
				// parameters, as in getCRLValidatorResult.
				p.setCRLProvider(CRLProvider.get());
				IVSCRL crlValidatorResult = crlService.validateCertificate(certificatePath.getLeafCertificate(),
						certificatePath, p);
				IVSCRLRequest bestCRLRequestState = getBestCRLRequestState(crlValidatorResult);
				if (bestCRLRequestState.getCRL() == null) {
					throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorNoCRLAvailable"));
				}
				revocationInfo.put(transitiveSignerCert0, bestCRLRequestState.getCRL());
				if (getDepth().getValue() >= RevocationInfoDepth.ALL.getValue()) {
					IX509Certificate transitiveSignerCert1 = bestCRLRequestState.getCertificateState()
							.getX509Certificate();
					if (transitiveSignerCert1 != null) {
						collectRevocationInfo(transitiveSignerCert1, validationContext, revocationInfo);
					}
				}
				return;
			} catch (IOException exc) {
				Log.log(Level.DEBUG, exc.getMessage(), exc);
			}
		}
		// Reached only when no enabled method produced data; otherwise the leaf stays mapped to
		// null and collect() filters it out.
		if (isFailOnError()) {
			throw new IOException("revocation info unavailable");
		}
	}

	/**
	 * Builds the result from the revocation list already stored, so collect() must call
	 * setRevocationInfo first; the certificate array passed is always empty.
	 */
	protected IExtendedValidationData createExtendedValidationData() {
		List<IX509CRL> crls = getCRLs();
		List<IOCSPResponse> ocsps = getOCSPs();

		ExtendedValidationData validationData = new ExtendedValidationData(
				crls.toArray(new IX509CRL[crls.size()]),
				ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				new IX509PublicKeyCertificate[] {});

		return validationData;
	}

	protected abstract List<IX509Certificate> getAdditionalCertificates() throws IOException;

	protected abstract IX509Certificate[] getAttributeCertificates() throws IOException;

	/**
	 * Returns the first valid state that carries a CRL, otherwise the first invalid state as a
	 * fallback; valid states without a CRL are skipped. Example: [invalid A, valid B without CRL,
	 * valid C with CRL] gives C, and [invalid A, valid B without CRL] gives A.
	 */
	protected IVSCRLRequest getBestCRLRequestState(IVSCRL validatorResult) throws IOException {
		if (validatorResult == null || validatorResult.isUndefined()) {
			throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorNoCRLAvailable"));
		}

		IVSCRLRequest state = null;
		for (IVSCRLRequest crlRequestState : (List<IVSCRLRequest>) (List) validatorResult.getRequestStates()) {
			if (crlRequestState.isValid()) {
				if (crlRequestState.getCRL() != null) {
					return crlRequestState;
				}
			} else {
				if (state == null) {
					state = crlRequestState;
				}
			}
		}

		if (state != null) {
			return state;
		}

		// Reached when there are no request states, or only valid ones without a CRL.
		throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorNoCRLAvailable"));
	}

	/**
	 * Uses the same selection rule as getBestCRLRequestState, applied to OCSP responses; a
	 * returned invalid state may lack a response, which the caller checks.
	 */
	protected IVSOCSPRequest getBestOCSPRequestState(IVSOCSP validatorResult) throws IOException {
		if (validatorResult == null || validatorResult.isUndefined()) {
			throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorOCSPRequestNotMade"));
		}

		IVSOCSPRequest state = null;

		for (IVSOCSPRequest request : (List<IVSOCSPRequest>) (List) validatorResult.getRequestStates()) {
			if (request.isValid()) {
				if (request.getResponse() != null) {
					return request;
				}
			} else {
				if (state == null) {
					state = request;
				}
			}
		}

		if (state != null) {
			return state;
		}

		throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorOCSPRequestNotMade"));
	}

	/**
	 * Revocation checks are turned off because only the chain is needed here, and intermediate
	 * trust anchors do not end the path. getAdditionalCertificates is called again on each path
	 * build.
	 */
	protected IX509CertificatePath getCertificatePath(IX509Certificate certificate) throws IOException {
		IArgs args = Args.create();
		args.put("stopOnIntermediateTrustAnchor", false);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);

		IValidationContext validationContext = ValidationContextFactory.get().createValidationContext(args);
		ICertificatePathBuilder certificatePathBuilder = validationContext.getCertificatePathBuilder();

		ValidationParameters params = new ValidationParameters();
		params.setAdditionalCerts(getAdditionalCertificates());
		IVSCertificatePath vcp = certificatePathBuilder.buildCertificatePath(certificate, params);
		IX509CertificatePath certificatePath;
		if (vcp == null || vcp.getCertPath() == null) {
			// If no path can be built, a one-certificate path still lets revocation data be sought
			// for the certificate itself.
			certificatePath = new X509CertificatePath(ListTools.with(certificate));
		} else {
			certificatePath = vcp.getCertPath();
		}
		return certificatePath;
	}

	/**
	 * Keeps only the IX509CRL entries; OCSP responses and any other objects in the list are
	 * ignored.
	 */
	protected List<IX509CRL> getCRLs() {
		List<IX509CRL> result = new ArrayList<IX509CRL>();
		List<Object> revocationInfo = getRevocationInfo();
		for (Object object : revocationInfo) {
			if (object instanceof IX509CRL) {
				IX509CRL crl = (IX509CRL) object;
				result.add(crl);
			}
		}

		return result;
	}

	/**
	 * Each call creates a fresh context from empty arguments and passes default parameters, with
	 * no CRL provider set.
	 */
	protected IVSCRL getCRLValidatorResult(IX509CertificatePath certificatePath) {
		Args args = Args.create();
		IValidationContext validationContext = ValidationContextFactory.get().createValidationContext(args);

		ICRLService crlService = validationContext.getCRLService();

		ValidationParameters p = new ValidationParameters();

		IVSCRL crlValidatorResult = crlService.validateCertificate(certificatePath.getLeafCertificate(),
				certificatePath, p);
		return crlValidatorResult;
	}

	public RevocationInfoDepth getDepth() {
		return depth;
	}

	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * Keeps only the IOCSPResponse entries, the counterpart of getCRLs.
	 */
	protected List<IOCSPResponse> getOCSPs() {
		List<IOCSPResponse> result = new ArrayList<IOCSPResponse>();
		List<Object> revocationInfo = getRevocationInfo();
		for (Object object : revocationInfo) {
			if (object instanceof IOCSPResponse) {
				IOCSPResponse ocsp = (IOCSPResponse) object;
				result.add(ocsp);
			}
		}

		return result;
	}

	protected IVSOCSP getOCSPValidatorResult(IX509CertificatePath certificatePath) {
		Args args = Args.create();
		IValidationContext validationContext = ValidationContextFactory.get().createValidationContext(args);

		IOCSPService ocspService = validationContext.getOCSPService();
		ValidationParameters p = new ValidationParameters();

		IVSOCSP ocspValidatorResult = ocspService.validateCertificate(certificatePath.getLeafCertificate(),
				certificatePath, p);
		return ocspValidatorResult;
	}

	/**
	 * Returns the stored list itself, or null before collect() has run.
	 */
	public List<Object> getRevocationInfo() {
		return revocationInfo;
	}

	protected abstract IX509Certificate[] getSignerCertificates() throws IOException;

	public RevocationInfoType getType() {
		return type;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	/**
	 * Any value whose getValue is below that of ALL limits collection to complete paths without
	 * recursion.
	 */
	public void setDepth(RevocationInfoDepth minimumCertificateBasedDepth) {
		this.depth = minimumCertificateBasedDepth;

	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setRevocationInfo(List<Object> revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	public void setType(RevocationInfoType type) {
		this.type = type;
	}
}
