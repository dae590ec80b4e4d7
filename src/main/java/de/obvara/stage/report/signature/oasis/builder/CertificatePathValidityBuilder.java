/*
 * Reports how the certification path of one certificate validated. getResult combines a summary
 * result from ResultBuilder, an issuer-serial identifier for the certificate and, unless the
 * report detail level is "no" or "no path", a detail element. That element lists one validity
 * entry per certificate in the path and classifies the trust anchor. The includeCertificateState
 * flag is set through a constructor or the setter and decides whether the certificate itself is
 * left out of that list. It only takes effect if it is set before getResult runs.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityVerificationDetailType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TrustStatusListValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class CertificatePathValidityBuilder
		extends AbstractBuilder<CertificatePathValidityType> {

	private static final String TRUSTANCHOR_SSCD = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:SSCD";
	private static final String TRUSTANCHOR_OTHERCARD = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:otherCard";
	private static final String TRUSTANCHOR_CERTDATABASE = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:certDataBase";
	private static final String TRUSTANCHOR_OTHER = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:other";

	private final IVSCertificate certificateState;

	/**
	 * Defaults to true, so the constructor that takes only a certificate state lists every path
	 * entry, including the reported certificate.
	 */
	private boolean includeCertificateState = true;

	public CertificatePathValidityBuilder(
			VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	public CertificatePathValidityBuilder(
			VerificationReportBuilderContext context,
			IVSCertificate certificateState, boolean includeCertificateState) {
		super(context);
		this.certificateState = certificateState;
		this.includeCertificateState = includeCertificateState;
	}

	private X509IssuerSerialType createCertificateIdentifier()
			throws BuilderException {
		return new X509IssuerSerialBuilder(getContext(),
				certificateState.getX509Certificate()).getResult();
	}

	/**
	 * Returns an empty list when the state has no path state. Otherwise each path entry becomes
	 * one CertificateValidityBuilder result, in the path's order. When the flag is false, every
	 * entry whose X.509 certificate equals the reported one is skipped. For example, a path of
	 * three that contains the reported certificate once yields two entries.
	 */
	private List<CertificateValidityType> createCertificateValidity()
			throws BuilderException {
		IVSCertificatePath certificatePathState = certificateState.getCertificatePathState();
		if (certificatePathState == null) {
			return Collections.emptyList();
		}
		List<CertificateValidityType> result = new ArrayList<CertificateValidityType>();
		List<IVSCertificate> certificateStates = certificatePathState.getCertificateStates();
		for (IVSCertificate state : certificateStates) {
			if (!isIncludeCertificateState()
					&& certificateState.getX509Certificate().equals(
							state.getX509Certificate())) {
				continue;
			}
			result.add(new CertificateValidityBuilder(getContext(), state,
					certificatePathState).getResult());
		}
		return result;
	}

	/**
	 * Returning null leaves the detail element out entirely, so the lower detail levels report
	 * only the summary and the identifier.
	 */
	private CertificatePathValidityVerificationDetailType createPathValidityDetail()
			throws BuilderException {
		if (getContext().getReportDetailLevel().isNo()
				|| getContext().getReportDetailLevel().isNoPath()) {
			return null;
		}
		CertificatePathValidityVerificationDetailType pathValidityDetail = DssVrOF
				.createCertificatePathValidityVerificationDetailType();
		pathValidityDetail.getCertificateValidity().addAll(
				createCertificateValidity());
		pathValidityDetail.setTSLValidity(createTrustStatusListValidity());
		pathValidityDetail.setTrustAnchor(createTrustAnchor());
		return pathValidityDetail;
	}

	private VerificationResultType createPathValiditySummary() {
		return new ResultBuilder(getContext(), certificateState)
				.getVerificationResult();
	}

	/**
	 * The result major is the SSCD trust anchor URN only when the path has a trust anchor and
	 * isStoredOnSSCD returns true for it. A missing path, a missing anchor, a false answer or any
	 * exception all give the "other" URN.
	 */
	private VerificationResultType createTrustAnchor() {
		String containerState = null;
		IVSCertificatePath certificatePathState = certificateState.getCertificatePathState();
		if (certificatePathState != null) {
			IX509Certificate trustAnchor = certificatePathState.getTrustAnchor();
			if (trustAnchor != null) {
				try {
					if (isStoredOnSSCD(trustAnchor)) {
						containerState = TRUSTANCHOR_SSCD;
					}
				} catch (Exception e) {
					// an unreadable extension falls back to "other"
				}
			}
		}
		if (containerState == null) {
			containerState = TRUSTANCHOR_OTHER;
		}
		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(containerState);
		return result;
	}

	private TrustStatusListValidityType createTrustStatusListValidity() {
		return null;
	}

	@Override
	public CertificatePathValidityType getResult()
			throws BuilderException {
		CertificatePathValidityType result = DssVrOF.createCertificatePathValidityType();
		result.setPathValiditySummary(createPathValiditySummary());
		result.setCertificateIdentifier(createCertificateIdentifier());
		result.setPathValidityDetail(createPathValidityDetail());
		return result;
	}

	public boolean isIncludeCertificateState() {
		return includeCertificateState;
	}

	/**
	 * Reads the extension as a sequence of statements and returns true at the first statement
	 * whose id equals QCStatement's ETSI QcCompliance id. It returns false when the extension is
	 * absent or no statement matches. A value that is not a sequence fails the cast, and an
	 * unparsable statement throws from getInstance; createTrustAnchor turns either failure into
	 * "other".
	 */
	protected boolean isStoredOnSSCD(IX509Certificate cer) throws IOException {
		// qcStatements extension
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(cer,
				"1.3.6.1.5.5.7.1.3");
		if (seq != null) {
			for (Enumeration<?> eStmts = seq.getObjects(); eStmts
					.hasMoreElements();) {
				ASN1Encodable o = (ASN1Encodable) eStmts.nextElement();
				QCStatement stm = QCStatement.getInstance(o);
				if (QCStatement.id_etsi_qcs_QcCompliance.equals(stm
						.getStatementId())) {
					return true;
				}
			}
		}
		return false;
	}

	public void setIncludeCertificateState(boolean includeCertificateState) {
		this.includeCertificateState = includeCertificateState;
	}

}
