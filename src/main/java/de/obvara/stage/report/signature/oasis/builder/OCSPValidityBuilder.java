/*
 * Builds the OCSPValidityType for one OCSP request state. It holds an identifier naming the
 * responder and the production time, optionally the encoded response and its expanded content, and
 * the validity of the response signature and of the certificate state held by the request. Two
 * context flags gate the optional parts: isIncludeRevocationValues controls the raw bytes and
 * isExpandBinaryValues controls the OCSPContentBuilder output, and each field stays null when its
 * flag is off. Signature and path validity come from SignatureValidityBuilder and
 * CertificatePathValidityBuilder applied to the sub-states of the request.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;

import java.io.IOException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.etsi.uri._01903.v1_3.OCSPIdentifierType;
import org.etsi.uri._01903.v1_3.ResponderIDType;

class OCSPValidityBuilder extends AbstractBuilder<OCSPValidityType> {

	/**
	 * Holds the response plus the signature and certificate sub-states that the create methods
	 * build from.
	 */
	private final IVSOCSPRequest requestState;

	public OCSPValidityBuilder(VerificationReportBuilderContext context,
			IVSOCSPRequest requestState) {
		super(context);

		this.requestState = requestState;
	}

	private CertificatePathValidityType createCertificatePathValidity()
			throws BuilderException {
		return new CertificatePathValidityBuilder(getContext(),
				requestState.getCertificateState()).getResult();
	}

	private OCSPContentType createOCSPContent() throws BuilderException {
		if (getContext().isExpandBinaryValues()) {
			return new OCSPContentBuilder(getContext(), requestState)
					.getResult();
		} else {
			return null;
		}
	}

	private OCSPIdentifierType createOCSPIdentifier() throws BuilderException {
		OCSPIdentifierType type = XadesOF.createOCSPIdentifierType();

		ResponderIDType responderIdType = XadesOF.createResponderIDType();
		// The response is re-parsed here first, so an undecodable response raises a
		// BuilderException before any other part of the report is built.
		BasicOCSPResp basicOCSPResponse = ReportBuilderTools
				.getBasicOCSPResponse(requestState.getResponse());
		if (basicOCSPResponse != null) {
			RespID responderId = basicOCSPResponse.getResponderId();
			if (responderId != null) {
				// A ResponderID carries either a name or a key hash: a null name selects the
				// by-key form, and otherwise the name's string form is used. Without a responder
				// id, the ResponderIDType stays empty.
				ResponderID asn1ResponderId = responderId.toASN1Primitive();
				X500Name name = asn1ResponderId.getName();
				if (name == null) {
					responderIdType.setByKey(asn1ResponderId.getKeyHash());
				} else {
					responderIdType.setByName(name.toString());
				}
			}
		}
		type.setResponderID(responderIdType);

		// The production time comes from the response wrapper, not from the parsed BasicOCSPResp.
		type.setProducedAt(toXMLGregorianCalender(getOCSPResponse()
				.getProducedAt()));
		return type;
	}

	/**
	 * The encoded response is included only when revocation values are requested; an
	 * IOException goes to the context handler and yields null.
	 */
	private byte[] createOCSPValue() {
		if (getContext().isIncludeRevocationValues()) {
			try {
				byte[] ocspResponseData = getOCSPResponse().getEncoded();
				return ocspResponseData;
			} catch (IOException e) {
				getContext().handleIOException(e);
			}
		}
		return null;
	}

	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(),
				requestState.getSignatureState()).getResult();
	}

	private IOCSPResponse getOCSPResponse() {
		return requestState.getResponse();
	}

	@Override
	public OCSPValidityType getResult() throws BuilderException {
		OCSPValidityType type = DssVrOF.createOCSPValidityType();
		// The identifier is built first, so a parse failure there stops the build before any
		// nested builder runs.
		type.setOCSPIdentifier(createOCSPIdentifier());
		type.setOCSPValue(createOCSPValue());
		type.setOCSPContent(createOCSPContent());
		type.setSignatureOK(createSignatureOK());
		type.setCertificatePathValidity(createCertificatePathValidity());
		return type;
	}
}
