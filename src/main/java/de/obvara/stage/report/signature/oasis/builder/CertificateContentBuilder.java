/*
 * Fills the certificate content element of the verification report from the X.509 certificate held
 * by one certificate validation state. getResult reads the version, serial number, signature
 * algorithm, issuer and subject names and validity dates directly off the certificate. It hands
 * extension building to ExtensionsBuilder, passing both the certificate and its state. Every value
 * is read again from the state on each call, and nothing is cached between calls.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.validation.IVSCertificate;

import java.math.BigInteger;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ValidityPeriodType;

class CertificateContentBuilder
		extends AbstractBuilder<CertificateContentType> {

	private final IVSCertificate certificateState;

	public CertificateContentBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	private ExtensionsType createExtensions() throws BuilderException {
		return new ExtensionsBuilder(getContext(), getCertificate(),
				certificateState).getResult();
	}

	/**
	 * The algorithm URI is looked up from the encryption and hash names that SignatureAlgorithm
	 * derives from the certificate's single signature algorithm OID, so both names always come
	 * from the same OID.
	 */
	private String createSignatureAlgorithm() {
		String sigAlgo = SignatureAlgorithm.getEncryptionAlgorithmName(getCertificate()
				.getSigAlgOID());
		String hashAlgo = SignatureAlgorithm.getHashAlgorithmName(getCertificate()
				.getSigAlgOID());
		return OIDTools.OID2XMLNameMap.getSignatureMethod(sigAlgo, hashAlgo);
	}

	/**
	 * Both bounds are converted through toXMLGregorianCalender from the base class, and that
	 * conversion may throw BuilderException.
	 */
	private ValidityPeriodType createValidityPeriod() throws BuilderException {
		ValidityPeriodType validityPeriod = DssVrOF.createValidityPeriodType();
		validityPeriod
				.setNotAfter(toXMLGregorianCalender(getCertificate().getNotAfter()));
		validityPeriod
				.setNotBefore(toXMLGregorianCalender(getCertificate().getNotBefore()));
		return validityPeriod;
	}

	private BigInteger createVersion() {
		return BigInteger.valueOf(getCertificate().getVersion());
	}

	protected IX509Certificate getCertificate() {
		return certificateState.getX509Certificate();
	}

	@Override
	public CertificateContentType getResult() throws BuilderException {
		CertificateContentType result = DssVrOF.createCertificateContentType();
		result.setVersion(createVersion());
		result.setSerialNumber(getCertificate().getSerialNumber());
		result.setSignatureAlgorithm(createSignatureAlgorithm());
		// Issuer and subject are written in the principal's toString form.
		result.setIssuer(getCertificate().getIssuerX500Principal().toString());
		result.setSubject(getCertificate().getSubjectX500Principal().toString());
		result.setValidityPeriod(createValidityPeriod());
		result.setExtensions(createExtensions());
		return result;
	}
}
