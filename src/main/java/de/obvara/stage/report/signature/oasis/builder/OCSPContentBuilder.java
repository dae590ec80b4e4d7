/*
 * Expands an OCSP response into an OCSPContentType. Version, responder id and production time come
 * from the response wrapper, and there is one SingleResponseType per single response found after
 * re-parsing the encoding through ReportBuilderTools. Each single response gets its cert ID, a
 * certstatus URN, its this-update and next-update times, and its own extensions. Both extension
 * lists come from ExtensionsBuilder, whose ExtensionOK results follow the validity of the OCSP
 * request state. OCSPValidityBuilder calls this only when the context asks for expanded binary
 * values.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.SingleResult;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.hex.HexTools;

import java.math.BigInteger;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SingleResponseType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;

class OCSPContentBuilder extends AbstractBuilder<OCSPContentType> {

	/**
	 * Supplies both the response to expand and the validity used for every extension result.
	 */
	private final IVSOCSPRequest ocspState;

	public OCSPContentBuilder(VerificationReportBuilderContext context,
			IVSOCSPRequest ocspState) {
		super(context);
		this.ocspState = ocspState;
	}

	private SingleResponseType.CertID createCertID(
			CertificateID certificateID) {
		SingleResponseType.CertID certId = DssVrOF.createSingleResponseTypeCertID();

		// Translates the hash algorithm OID of the certificate ID into the XML digest method
		// identifier that the schema expects.
		String xmlNamespace = OIDTools.OID2XMLNameMap
				.getDigestMethodForOID(certificateID.getHashAlgOID().getId());

		certId.setHashAlgorithm(xmlNamespace);
		// Both issuer hashes are stored as the bytes of their hex text, not as the raw digest: a
		// two-byte hash 0x0A 0xFF becomes four hex characters, and so four bytes.
		byte[] issuerKeyHashBytes = HexTools.bytesToHexString(
				certificateID.getIssuerKeyHash()).getBytes();
		certId.setIssuerKeyHash(issuerKeyHashBytes);

		byte[] issuerNameHashBytes = HexTools.bytesToHexString(
				certificateID.getIssuerNameHash()).getBytes();
		certId.setIssuerNameHash(issuerNameHashBytes);
		certId.setSerialNumber(certificateID.getSerialNumber());

		return certId;
	}

	private VerificationResultType createCertStatus(SingleResp singleResp) {
		String prefix = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:certstatus:";
		String resultMajor = null;
		CertificateStatus certStatus = singleResp.getCertStatus();
		// BouncyCastle represents a good status as null, so null maps to good, a RevokedStatus
		// maps to revoked, and any other status object maps to unknown.
		if (certStatus == null) {
			resultMajor = prefix + "good";
		} else if (certStatus instanceof RevokedStatus) {
			resultMajor = prefix + "revoked";
		} else {
			resultMajor = prefix + "unknown";
		}
		VerificationResultType type = DssVrOF.createVerificationResultType();
		type.setResultMajor(resultMajor);
		return type;
	}

	private ExtensionsType createResponseExtensions() throws BuilderException {
		return new ExtensionsBuilder(getContext(), getOCSPResponse(), ocspState)
				.getResult();
	}

	private OCSPContentType.Responses createResponses() throws BuilderException {
		OCSPContentType.Responses responses = DssVrOF.createOCSPContentTypeResponses();
		// Single responses are taken from a fresh parse of the encoded response; a parse
		// IOException becomes a BuilderException and aborts the whole content.
		BasicOCSPResp basicOCSPResponse = ReportBuilderTools
				.getBasicOCSPResponse(getOCSPResponse());
		for (SingleResp singleResp : basicOCSPResponse.getResponses()) {
			// SingleResult wraps the BouncyCastle single response so that it can also serve as the
			// X509Extension source for its extensions.
			SingleResult source = new SingleResult(singleResp);
			responses.getSingleResponse().add(createSingleResponse(source));
		}
		return responses;
	}

	private ExtensionsType createSingleExtensions(SingleResult source)
			throws BuilderException {
		return new ExtensionsBuilder(getContext(), source, ocspState)
				.getResult();
	}

	private SingleResponseType createSingleResponse(SingleResult source)
			throws BuilderException {
		SingleResponseType type = DssVrOF.createSingleResponseType();
		type.setCertID(createCertID(source.getImpl().getCertID()));
		type.setCertStatus(createCertStatus(source.getImpl()));
		type.setThisUpdate(toXMLGregorianCalender(source.getImpl()
				.getThisUpdate()));
		type.setNextUpdate(toXMLGregorianCalender(source.getImpl()
				.getNextUpdate()));
		// Each single response's extensions are built separately from the response-level ones
		// added in getResult.
		type.setSingleExtensions(createSingleExtensions(source));
		return type;
	}

	protected IOCSPResponse getOCSPResponse() {
		return ocspState.getResponse();
	}

	public OCSPContentType getResult() throws BuilderException {
		OCSPContentType type = DssVrOF.createOCSPContentType();
		// The numeric version is widened to BigInteger as the schema type requires.
		type.setVersion(BigInteger.valueOf(getOCSPResponse().getVersion()));
		type.setResponderID(getOCSPResponse().getReponderId());
		type.setProducedAt(toXMLGregorianCalender(getOCSPResponse()
				.getProducedAt()));
		type.setResponses(createResponses());
		// Response extensions are read from the response wrapper itself, which therefore acts as
		// an X509Extension source.
		type.setResponseExtensions(createResponseExtensions());
		return type;
	}
}
