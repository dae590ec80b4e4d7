package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.CertificateRequest;

import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.UUID;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.DocumentHash;
import oasis.names.tc.dss._1_0.core.schema.InputDocuments;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.UpdateSignatureInstructionType;

import org.w3._2000._09.xmldsig.DigestMethodType;

/**
 * Builds a DSS sign request for the AIS service: document hashes, signature type and the
 * additional profiles (asynchronous processing, redirect, timestamping, on-demand certificate)
 * and the optional inputs (signature timestamp, revocation information, on-demand certificate).
 * A new request gets a random RequestID.
 */
public class SignRequestBuilder extends BaseRequestBuilder<SignRequest, SignRequestBuilder> {

	public static final String PROFILE_ASYNC = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing"; //$NON-NLS-1$

	public static final String PROFILE_REDIRECT = "http://ais.dorvovex.ch/1.1/profiles/redirect"; //$NON-NLS-1$

	public static final String PROFILE_TIMESTAMPING = "urn:oasis:names:tc:dss:1.0:profiles:timestamping"; //$NON-NLS-1$

	public static final String PROFILE_ONDEMAND = "http://ais.dorvovex.ch/1.0/profiles/ondemandcertificate"; //$NON-NLS-1$

	/**
	 * The optional input carrying the nonce of an RFC 3161 query to timestamp.
	 */
	public static final QName NONCE = new QName("http://ais.dorvovex.ch/1.0/schema", "Nonce"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String SIGNATURE_TYPE_CMS = "urn:ietf:rfc:3369"; //$NON-NLS-1$

	public static final String SIGNATURE_TYPE_TIMESTAMP = "urn:ietf:rfc:3161"; //$NON-NLS-1$

	/**
	 * A builder of a new request.
	 */
	public SignRequestBuilder() {
		super();
		this.baseRequest = coreObjectFactory.createSignRequest();
		// Each new request gets a random UUID as its RequestID; the wrapping constructor keeps the
		// request's own id.
		this.baseRequest.setRequestID(UUID.randomUUID().toString());
	}

	/**
	 * A builder changing <code>request</code> in place.
	 */
	public SignRequestBuilder(SignRequest request) {
		// The request keeps its existing RequestID and inputs, and each with-method adds to them.
		super(request);
	}

	protected final ch.dorvovex.ais._1_0.schema.ObjectFactory aisObjectFactory = new ch.dorvovex.ais._1_0.schema.ObjectFactory();

	public SignRequestBuilder withAddRevocationInformation() {
		// Every with-method appends, so calling one twice adds the input twice.
		getOptionalInputs().getAny().add(aisObjectFactory.createAddRevocationInformation());
		return this;
	}

	/**
	 * Asks for an RFC 3161 signature timestamp.
	 */
	public SignRequestBuilder withAddTimestamp() {
		UpdateSignatureInstructionType timestamp = coreObjectFactory.createUpdateSignatureInstructionType();
		// The same RFC 3161 URI also serves as the signature type in withSignatureTypeTimestamp().
		timestamp.setType(SIGNATURE_TYPE_TIMESTAMP);
		getOptionalInputs().getAny().add(coreObjectFactory.createAddTimestamp(timestamp));
		return this;
	}

	/**
	 * The on demand certificate's request; the step-up by phone only with an <code>msisdn</code>.
	 */
	public SignRequestBuilder withCertificateRequest(String distinguishedName, String msisdn, String message,
			String language) {
		CertificateRequest request = aisObjectFactory.createCertificateRequest();
		request.setDistinguishedName(distinguishedName);
		// Without an msisdn, message and language are ignored and no step-up is sent.
		if (!StringTools.isEmpty(msisdn)) {
			CertificateRequest.StepUpAuthorisation.Phone phone = aisObjectFactory
					.createCertificateRequestStepUpAuthorisationPhone();
			phone.setMSISDN(msisdn);
			phone.setMessage(message);
			phone.setLanguage(language);
			CertificateRequest.StepUpAuthorisation stepUp = aisObjectFactory.createCertificateRequestStepUpAuthorisation();
			stepUp.setPhone(phone);
			request.setStepUpAuthorisation(stepUp);
		}
		getOptionalInputs().getAny().add(request);
		return this;
	}

	public SignRequestBuilder withAdditionalProfileAsync() {
		return withAdditionalProfile(PROFILE_ASYNC);
	}

	public SignRequestBuilder withAdditionalProfileOnDemand() {
		return withAdditionalProfile(PROFILE_ONDEMAND);
	}

	public SignRequestBuilder withAdditionalProfileRedirect() {
		return withAdditionalProfile(PROFILE_REDIRECT);
	}

	public SignRequestBuilder withAdditionalProfileTimestamping() {
		return withAdditionalProfile(PROFILE_TIMESTAMPING);
	}

	/**
	 * Add the hash <code>value</code> of a document, computed with <code>digestMethod</code> (its
	 * XML Signature URI).
	 */
	public SignRequestBuilder withDocumentHash(String digestMethod, byte[] value) {
		InputDocuments documents = baseRequest.getInputDocuments();
		// The input documents are created with the first hash; later hashes go into the same list
		// in call order.
		if (documents == null) {
			documents = coreObjectFactory.createInputDocuments();
			baseRequest.setInputDocuments(documents);
		}
		DocumentHash hash = coreObjectFactory.createDocumentHash();
		DigestMethodType method = new DigestMethodType();
		method.setAlgorithm(digestMethod);
		hash.setDigestMethod(method);
		// These are raw digest bytes, for example 32 of them for SHA-256; the binding writes them
		// as base64.
		hash.setDigestValue(value);
		documents.getDocumentOrTransformedDataOrDocumentHash().add(hash);
		return this;
	}

	public SignRequestBuilder withNonce(BigInteger nonce) {
		// Wrapped by hand so it serialises under the NONCE name with a BigInteger value.
		getOptionalInputs().getAny().add(new JAXBElement<BigInteger>(NONCE, BigInteger.class, nonce));
		return this;
	}

	public SignRequestBuilder withSignatureType(String signatureType) {
		getOptionalInputs().getAny().add(coreObjectFactory.createSignatureType(signatureType));
		return this;
	}

	public SignRequestBuilder withSignatureTypeCMS() {
		return withSignatureType(SIGNATURE_TYPE_CMS);
	}

	public SignRequestBuilder withSignatureTypeTimestamp() {
		return withSignatureType(SIGNATURE_TYPE_TIMESTAMP);
	}

}
