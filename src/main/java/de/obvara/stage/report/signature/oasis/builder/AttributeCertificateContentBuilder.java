/*
 * Builds the expanded report view of an attribute certificate taken from a validation state.
 * getResult fills version, holder, issuer, signature algorithm, serial number, validity period,
 * attributes, issuer unique ID and extensions in that order. It reads the certificate through
 * getAttributeCertificate, which casts the state's X.509 certificate. Holder and issuer become
 * entities built from certificate references, and attribute values become DOM elements. Extensions
 * are delegated to ExtensionsBuilder together with the same state, and a BuilderException from any
 * helper aborts the whole result.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.validation.IVSCertificate;

import java.math.BigInteger;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EntityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ValidityPeriodType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * A builder for report attribute certificate content types.
 */
class AttributeCertificateContentBuilder extends AbstractBuilder<AttributeCertificateContentType> {

	/**
	 * Validation state of the attribute certificate; its X.509 certificate must be an
	 * IX509AttributeCertificate, otherwise every accessor here fails with a ClassCastException.
	 */
	private final IVSCertificate certificateState;

	public AttributeCertificateContentBuilder(VerificationReportBuilderContext context, IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	/**
	 * Converts one attribute into a report attribute whose single AnyType value holder collects
	 * one element per string value.
	 */
	private AttributeType createAttribute(IX509Attribute attribute) throws BuilderException {
		AttributeType attrType = DssVrOF.createAttributeType();
		VerificationResultType verificationResultType = DssVrOF.createVerificationResultType();
		verificationResultType.setResultMajor(attribute.getType());
		attrType.setType(verificationResultType);
		AnyType valueAnyType = DssCoreOF.createAnyType();
		attrType.getValue().add(valueAnyType);
		// A single-valued attribute contributes its one string value; otherwise indices 0 to
		// size()-1 are read, so size 3 yields three elements in one AnyType and size 0 yields an
		// empty AnyType.
		if (attribute.isSingleValue()) {
			valueAnyType.getAny().add(toElement(attribute.getStringValue()));
		} else {
			for (int i = 0; i < attribute.size(); i++) {
				valueAnyType.getAny().add(toElement(attribute.getStringValue(i)));
			}
		}
		return attrType;
	}

	private AttributeCertificateContentType.Attributes createAttributes() throws BuilderException {
		AttributeCertificateContentType.Attributes attributes = DssVrOF
				.createAttributeCertificateContentTypeAttributes();
		// Attributes keep the certificate's order; a certificate without attributes still yields
		// an empty Attributes element, not null.
		for (IX509Attribute attribute : getAttributeCertificate().getX509Attributes()) {
			attributes.getAttribute().add(createAttribute(attribute));
		}
		return attributes;
	}

	private ExtensionsType createExtensions() throws BuilderException {
		return new ExtensionsBuilder(getContext(), getAttributeCertificate(), certificateState).getResult();
	}

	/**
	 * The base certificate ID is set only when both serial number and issuer name of the
	 * referenced certificate are present, and the name only when a subject name is present, so a
	 * reference with none of them gives an empty entity.
	 */
	private EntityType createHolder() throws BuilderException {
		EntityType result = DssVrOF.createEntityType();
		IX509CertificateReference holder = getAttributeCertificate().getSubject();
		if ((holder.getSerialNumber() != null) && (holder.getIssuerX500Principal() != null)) {
			BigInteger serial = holder.getSerialNumber();
			String issuerDN = holder.getIssuerX500Principal().toString();
			result.setBaseCertificateID(new X509IssuerSerialBuilder(getContext(), issuerDN, serial).getResult());
		}
		if (holder.getSubjectX500Principal() != null) {
			result.setName(holder.getSubjectX500Principal().toString());
		}
		return result;
	}

	/**
	 * Same rules as createHolder, but applied to the certificate's issuer reference instead of its
	 * subject reference.
	 */
	private EntityType createIssuer() throws BuilderException {
		EntityType result = DssVrOF.createEntityType();
		IX509CertificateReference issuer = getAttributeCertificate().getIssuer();
		if ((issuer.getSerialNumber() != null) && (issuer.getIssuerX500Principal() != null)) {
			BigInteger serial = issuer.getSerialNumber();
			String issuerDN = issuer.getIssuerX500Principal().toString();
			result.setBaseCertificateID(new X509IssuerSerialBuilder(getContext(), issuerDN, serial).getResult());
		}
		if (issuer.getSubjectX500Principal() != null) {
			result.setName(issuer.getSubjectX500Principal().toString());
		}
		return result;
	}

	private byte[] createIssuerUniqueID() {
		return null;
	}

	/**
	 * The signature OID is resolved twice, to an encryption and to a hash algorithm name, and the
	 * pair is mapped to one XML signature method name.
	 */
	private String createSignatureAlgorithm() {
		return OIDTools.OID2XMLNameMap.getSignatureMethod(
				SignatureAlgorithm.getEncryptionAlgorithmName(getAttributeCertificate().getSigAlgOID()),
				SignatureAlgorithm.getHashAlgorithmName(getAttributeCertificate().getSigAlgOID()));
	}

	private ValidityPeriodType createValidityPeriod() throws BuilderException {
		ValidityPeriodType result = DssVrOF.createValidityPeriodType();
		result.setNotAfter(toXMLGregorianCalender(getAttributeCertificate().getNotAfter()));
		result.setNotBefore(toXMLGregorianCalender(getAttributeCertificate().getNotBefore()));
		return result;
	}

	protected IX509AttributeCertificate getAttributeCertificate() {
		return (IX509AttributeCertificate) certificateState.getX509Certificate();
	}

	@Override
	public AttributeCertificateContentType getResult() throws BuilderException {
		AttributeCertificateContentType result = DssVrOF.createAttributeCertificateContentType();
		// The int version is widened to BigInteger because the schema field holds an integer of
		// that type.
		result.setVersion(BigInteger.valueOf(getAttributeCertificate().getVersion()));
		result.setHolder(createHolder());
		result.setIssuer(createIssuer());
		result.setSignatureAlgorithm(createSignatureAlgorithm());
		result.setSerialNumber(getAttributeCertificate().getSerialNumber());
		result.setAttCertValidityPeriod(createValidityPeriod());
		result.setAttributes(createAttributes());
		result.setIssuerUniqueID(createIssuerUniqueID());
		result.setExtensions(createExtensions());
		return result;
	}

}
