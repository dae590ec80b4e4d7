/*
 * Builds a XAdES certificate ID list from a signing-certificate attribute, with one CertID per
 * referenced certificate in the attribute's order. Each CertID pairs an issuer-and-serial element
 * with the certificate digest. X509IssuerSerialBuilder builds the issuer-and-serial part from the
 * reference's issuer name and serial number. The digest is given together with its XML digest
 * method URI.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;

import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CertIDType;
import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.DigestMethodType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * A builder for report cert id list types.
 */
class AttributeSigningCertificateBuilder extends AbstractBuilder<CertIDListType> {

	/**
	 * Attribute whose signing certificate references are listed; getResult iterates it directly,
	 * so it must not be null.
	 */
	private final ISigningCertificateAttribute signingCertificateAttribute;

	public AttributeSigningCertificateBuilder(VerificationReportBuilderContext context,
			ISigningCertificateAttribute signingCertificateAttribute) {
		super(context);
		this.signingCertificateAttribute = signingCertificateAttribute;
	}

	/**
	 * The digest's algorithm name is mapped to an OID and then to an XML digest method URI; the
	 * digest bytes are stored as is.
	 */
	private DigestAlgAndValueType createDigestAlgAndValue(ISigningCertificate iSigningCertificate) {
		DigestAlgAndValueType result = XadesOF.createDigestAlgAndValueType();
		String oid = DigestAlgorithm.lookupOID(iSigningCertificate.getDigest().getAlgorithmName());
		String method = OIDTools.OID2XMLNameMap.getDigestMethodForOID(oid);
		DigestMethodType digestMethodType = XmlDSigOF.createDigestMethodType();
		digestMethodType.setAlgorithm(method);
		result.setDigestMethod(digestMethodType);
		result.setDigestValue(iSigningCertificate.getDigest().getBytes());
		return result;
	}

	/**
	 * Issuer name and serial number are taken as the reference states them, without looking up the
	 * certificate itself.
	 */
	private X509IssuerSerialType createIssuerSerial(ISigningCertificate iSigningCertificate) throws BuilderException {
		return new X509IssuerSerialBuilder(getContext(), iSigningCertificate.getIssuerName(),
				iSigningCertificate.getSerialNumber()).getResult();
	}

	private CertIDType createPropertySigningCertificateCertID(ISigningCertificate iSigningCertificate) throws BuilderException {
		CertIDType result = XadesOF.createCertIDType();
		result.setIssuerSerial(createIssuerSerial(iSigningCertificate));
		result.setCertDigest(createDigestAlgAndValue(iSigningCertificate));
		return result;
	}

	@Override
	public CertIDListType getResult() throws BuilderException {
		CertIDListType result = XadesOF.createCertIDListType();
		// An attribute without signing certificates gives an empty list rather than null.
		for (ISigningCertificate iSigningCertificate : signingCertificateAttribute.getSigningCertificates()) {
			result.getCert().add(
					createPropertySigningCertificateCertID(iSigningCertificate));
		}
		return result;
	}
}
