/*
 * Assembles the report entry for one attribute certificate and its checks. The entry holds an
 * identifier built from holder, issuer and serial number, plus the encoded certificate when the
 * context asks for certificate values. It also holds the parsed content when binary values are to
 * be expanded, the result of the signature check, and the validity of the certificate path.
 * Content, signature and path parts are delegated to AttributeCertificateContentBuilder,
 * SignatureValidityBuilder and CertificatePathValidityBuilder, each given the same context and
 * state. Optional parts are set to null when the context's switches are off.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignature;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttrCertIDType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EntityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

/**
 * A builder for report attribute certificate validity types.
 */
class AttributeCertificateValidityBuilder extends AbstractBuilder<AttributeCertificateValidityType> {
	/**
	 * Validation state whose X.509 certificate is cast to an attribute certificate and whose
	 * signature state feeds createSignatureOK.
	 */
	private final IVSCertificate attributeCertState;

	public AttributeCertificateValidityBuilder(VerificationReportBuilderContext context, IVSCertificate attributeCertState) {
		super(context);
		this.attributeCertState = attributeCertState;
	}

	/**
	 * Returns the encoded certificate only when certificate values are to be included. An encoding
	 * failure is wrapped in an IOException and passed to the context's handler, and the value is
	 * then null instead of the report being aborted.
	 */
	private byte[] createAttribbuteCertificateValue() {
		if (getContext().isIncludeCertificateValues() == false) {
			return null;
		}
		try {
			return getAttributeCertificate().getEncoded();
		} catch (CertificateEncodingException e) {
			IOException e2 = new IOException(e.getLocalizedMessage(), e);
			getContext().handleIOException(e2);
			return null;
		}
	}

	/**
	 * Parsed content is produced only when the context expands binary values; otherwise null is
	 * returned and no content builder is created.
	 */
	private AttributeCertificateContentType createAttributeCertificateContent() throws BuilderException {
		if (getContext().isExpandBinaryValues() == false) {
			return null;
		}
		return new AttributeCertificateContentBuilder(getContext(), attributeCertState).getResult();
	}

	/**
	 * The identifier combines holder and issuer entities, built the same way as in the content
	 * builder, with the attribute certificate's own serial number.
	 */
	private AttrCertIDType createAttributeCertificateIdentifier() throws BuilderException {
		AttrCertIDType identifier = DssVrOF.createAttrCertIDType();
		identifier.setHolder(createHolder());
		identifier.setIssuer(createIssuer());
		identifier.setSerialNumber(getAttributeCertificate().getSerialNumber());
		return identifier;
	}

	private CertificatePathValidityType createCertificatePathValidity() throws BuilderException {
		return new CertificatePathValidityBuilder(getContext(), attributeCertState, false).getResult();
	}

	/**
	 * The base certificate ID requires both the serial number and the issuer name of the holder
	 * reference; the name requires only the subject name.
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
	 * Same rules as createHolder, applied to the certificate's issuer reference.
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

	private SignatureValidityType createSignatureOK() throws BuilderException {
		// The signature check state comes from the certificate state itself, so it always
		// describes this certificate's signature.
		IVSSignature signature = attributeCertState.getSignatureState();
		return new SignatureValidityBuilder(getContext(), signature).getResult();
	}

	protected IX509AttributeCertificate getAttributeCertificate() {
		return (IX509AttributeCertificate) attributeCertState.getX509Certificate();
	}

	@Override
	public AttributeCertificateValidityType getResult() throws BuilderException {
		AttributeCertificateValidityType result = DssVrOF.createAttributeCertificateValidityType();
		result.setAttributeCertificateIdentifier(createAttributeCertificateIdentifier());
		result.setAttributeCertificateValue(createAttribbuteCertificateValue());
		result.setAttributeCertificateContent(createAttributeCertificateContent());
		result.setSignatureOK(createSignatureOK());
		result.setCertificatePathValidity(createCertificatePathValidity());
		return result;
	}

}
