/*
 * Reports how one certificate of a path validated, as a single entry of the path detail. getResult
 * fills in the chaining, validity period, extensions, signature and revocation status checks. It
 * delegates the signature to SignatureValidityBuilder, the status to CertificateStatusBuilder and
 * the optional parsed content to CertificateContentBuilder. The path state passed in is used only
 * for the chaining check. Two separate context flags decide whether the encoded certificate and
 * its parsed content are included.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class CertificateValidityBuilder
		extends AbstractBuilder<CertificateValidityType> {

	private final IVSCertificate certificateState;
	private final IVSCertificatePath certificatePathState;

	public CertificateValidityBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState,
			IVSCertificatePath certificatePathState) {
		super(context);
		this.certificateState = certificateState;
		this.certificatePathState = certificatePathState;
	}

	/**
	 * Content is added only when the context asks for expanded binary values, independently of the
	 * certificate value flag.
	 */
	private CertificateContentType createCertificateContent()
			throws BuilderException {
		if (!getContext().isExpandBinaryValues()) {
			return null;
		}
		return new CertificateContentBuilder(getContext(), certificateState)
				.getResult();
	}

	private X509IssuerSerialType createCertificateIdentifier()
			throws BuilderException {
		return new X509IssuerSerialBuilder(getContext(), getX509Certificate())
				.getResult();
	}

	private CertificateStatusType createCertificateStatus()
			throws BuilderException {
		return new CertificateStatusBuilder(getContext(), certificateState)
				.getResult();
	}

	private byte[] createCertificateValue() {
		if (!getContext().isIncludeCertificateValues()) {
			return null;
		}
		try {
			// The DER encoding is stored as is; an encoding failure goes to the context's
			// IO handler and leaves the value out.
			return getX509Certificate().getEncoded();
		} catch (CertificateEncodingException e) {
			IOException ioException = new IOException(e.getLocalizedMessage(), e);
			getContext().handleIOException(ioException);
			return null;
		}
	}

	/**
	 * The trust anchor itself counts as chained. Any other certificate is valid only if the path
	 * exists and names an issuer for it. A missing path or a missing issuer gives invalid, never
	 * indeterminate.
	 */
	private VerificationResultType createChainingOK() {
		if (getX509Certificate().equals(certificatePathState.getTrustAnchor())) {
			return ResultBuilder.getValid();
		}
		IX509CertificatePath certPath = certificatePathState.getCertPath();
		if (certPath == null) {
			return ResultBuilder.getInvalid();
		}
		IX509Certificate parent = certPath
				.getIssuerCertificate(getX509Certificate());
		if (parent == null) {
			return ResultBuilder.getInvalid();
		}
		return ResultBuilder.getValid();
	}

	/**
	 * Reuses the overall validity of the certificate state: valid when that state is valid,
	 * otherwise indeterminate, never invalid.
	 */
	private VerificationResultType createExtensionsOK() {
		if (certificateState.isValid()) {
			return ResultBuilder.getValid();
		}
		return ResultBuilder.getIndetermined();
	}

	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(),
				certificateState.getSignatureState()).getResult();
	}

	/**
	 * The result comes from ResultBuilder applied to the validity period's own state, not to the
	 * certificate state.
	 */
	private VerificationResultType createValidityPeriodOK() {
		return new ResultBuilder(getContext(),
				certificateState.getValidityPeriodState())
						.getVerificationResult();
	}

	@Override
	public CertificateValidityType getResult() throws BuilderException {
		CertificateValidityType result = DssVrOF.createCertificateValidityType();
		result.setCertificateIdentifier(createCertificateIdentifier());
		result.setSubject(getX509Certificate().getSubjectX500Principal()
				.toString());
		result.setChainingOK(createChainingOK());
		result.setValidityPeriodOK(createValidityPeriodOK());
		result.setExtensionsOK(createExtensionsOK());
		result.setCertificateValue(createCertificateValue());
		result.setCertificateContent(createCertificateContent());
		// The signature check is built from the certificate state's signature state alone, with no
		// qualification state.
		result.setSignatureOK(createSignatureOK());
		result.setCertificateStatus(createCertificateStatus());
		return result;
	}

	protected IX509Certificate getX509Certificate() {
		return certificateState.getX509Certificate();
	}
}
