/*
 * Builds the report entry for one CRL request. The entry holds an identifier of issuer name and
 * issue time, the encoded CRL when revocation values are requested, and expanded content when
 * binary values are to be expanded. It also holds the CRL signature check and the path validity of
 * the certificate state held by the request. The last three parts are delegated to
 * CRLContentBuilder, SignatureValidityBuilder and CertificatePathValidityBuilder.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;

import java.io.IOException;
import java.security.cert.CRLException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

import org.etsi.uri._01903.v1_3.CRLIdentifierType;

/**
 * A builder for report CRL validity types.
 */
class CRLValidityBuilder extends AbstractBuilder<CRLValidityType> {

	private final IVSCRLRequest crlRequestState;

	public CRLValidityBuilder(VerificationReportBuilderContext context, IVSCRLRequest crlRequestState) {
		super(context);
		this.crlRequestState = crlRequestState;
	}

	/**
	 * Path validity is built from the certificate state attached to the request, not from the CRL
	 * itself.
	 */
	private CertificatePathValidityType createCertificatePathValidity() throws BuilderException {
		return new CertificatePathValidityBuilder(getContext(), crlRequestState.getCertificateState())
				.getResult();
	}

	/**
	 * Without binary expansion the content builder is not run at all and the content stays null.
	 */
	private CRLContentType createCRLContent() throws BuilderException {
		if (getContext().isExpandBinaryValues() == false) {
			return null;
		}

		return new CRLContentBuilder(getContext(), crlRequestState).getResult();
	}

	/**
	 * The CRL is identified by its issuer name, with its thisUpdate time used as the issue time.
	 */
	private CRLIdentifierType createCRLIdentifier() throws BuilderException {
		CRLIdentifierType identifier = XadesOF.createCRLIdentifierType();
		identifier.setIssuer(getCRL().getIssuerX500Principal().toString());
		identifier.setIssueTime(toXMLGregorianCalender(getCRL().getThisUpdate()));
		return identifier;
	}

	/**
	 * Encoding failures are reported to the context as an IOException and leave the value null, so
	 * one CRL that cannot be encoded does not stop the report.
	 */
	private byte[] createCRLValue() {
		if (getContext().isIncludeRevocationValues() == false) {
			return null;
		}
		try {
			return getCRL().getEncoded();
		} catch (CRLException e) {
			IOException e2 = new IOException(e.getLocalizedMessage(), e);
			getContext().handleIOException(e2);
			return null;
		}
	}

	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(), crlRequestState.getSignatureState())
				.getResult();
	}

	private IX509CRL getCRL() {
		return crlRequestState.getCRL();
	}

	@Override
	public CRLValidityType getResult() throws BuilderException {
		CRLValidityType result = DssVrOF.createCRLValidityType();
		result.setCRLIdentifier(createCRLIdentifier());
		result.setCRLValue(createCRLValue());
		result.setCRLContent(createCRLContent());
		result.setSignatureOK(createSignatureOK());
		result.setCertificatePathValidity(createCertificatePathValidity());
		return result;
	}

}
