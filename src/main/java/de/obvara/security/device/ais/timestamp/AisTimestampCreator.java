/*
 * Turns a timestamp request into a timestamp token by sending a digest of the request's encoded
 * bytes to the remote signing service. createTimestamp passes the encoded request and its nonce to
 * basicCreateTimestamp. That method builds a new client from the shared AisEnvironment settings,
 * builds a sign request and reads the timestamp bytes out of the response. Those bytes are parsed
 * as CMS and wrapped as a TimestampToken inside a PlainTimestampResponse. Client errors and parse
 * errors both reach the caller as SecurityApplicationException.
 */
package de.obvara.security.device.ais.timestamp;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClient;
import de.obvara.ais.AisClientException;
import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignResponseFacadeTimestamp;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampResponse;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

public class AisTimestampCreator extends LocalSecurityApplication
		implements ITimestampCreator {

	protected AisTimestampCreator(IDevice device) {
		super(device);
	}

	/**
	 * Here the actual work is done: Retrieve a Timestamp from the Dorvovex Ais
	 * service.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected byte[] basicCreateTimestamp(byte[] value, BigInteger nonce)
			throws SecurityApplicationException {

		// A new client is built on each call, so the environment settings are read again for every
		// timestamp.
		IDigitalSignatureService service = createService();

		// Construct sign request
		SignRequest signRequest = buildRequest(value, nonce);

		SignResponse signResponse;

		// Only AisClientException from signing or from reading the response is wrapped here; other
		// runtime errors pass through unchanged.
		try {
			signResponse = service.sign(signRequest);
			SignResponseFacadeTimestamp responseAdapter = new SignResponseFacadeTimestamp(
					signResponse);
			return responseAdapter.getTimestamp();

		} catch (AisClientException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Fills the profile and hash fields through the overridable overload, then adds the nonce only
	 * when one is given, so a null nonce leaves the request without one.
	 */
	private SignRequest buildRequest(byte[] value, BigInteger nonce) {
		SignRequestBuilder requestBuilder = new SignRequestBuilder();
		buildRequest(value, requestBuilder);
		if (nonce != null) {
			requestBuilder.withNonce(nonce);
		}
		return requestBuilder.getBaseRequest();
	}

	/**
	 * Hashes the value with the algorithm DigestTools.createDigest chooses, then maps that
	 * algorithm's name to its OID and the OID to an XML digest method. It then asks for a
	 * timestamp signature over the hash, with the customer name as the claimed identity.
	 * Subclasses can override this to change the request contents.
	 */
	protected void buildRequest(byte[] value, SignRequestBuilder requestBuilder) {
		IDigest digest = null;
		try {
			digest = DigestTools.createDigest(value);
		} catch (IOException e) {
			// Hashing failure becomes an InternalError, an unchecked Error that the
			// SecurityApplicationException handling of callers does not catch.
			throw new InternalError();
		}
		AisEnvironment environment = AisEnvironment.get();
		requestBuilder.withDorvovexProfile()
				.withClaimedIdentity(environment.getCustomerName(), null)
				.withDocumentHash(
						OIDTools.OID2XMLNameMap.getDigestMethodForOID(DigestAlgorithm
								.lookupOID(digest.getAlgorithmName())),
						digest.getBytes())
				.withSignatureTypeTimestamp().withAdditionalProfileTimestamping();
	}

	protected IDigitalSignatureService createService() {
		AisEnvironment environment = AisEnvironment.get();
		IDigitalSignatureService service = new AisClient(
				environment.getServiceAddress(), environment.getSslClientCert(),
				environment.getSslClientCertPassword());
		return service;
	}

	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		try {
			byte[] derData = basicCreateTimestamp(request.getEncoded(), request.getNonce());
			// The service reply must be DER-encoded CMS; if parsing fails, the IOException is
			// reported as SecurityApplicationException.
			CMS cms = (CMS) ASN1BasedTools.create(CMS.FACTORY, derData);
			TimestampToken token = new TimestampToken(cms);
			return new PlainTimestampResponse(token);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Narrows the device type; the cast relies on the device given to the constructor being an
	 * AisTimestampDevice.
	 */
	@Override
	public AisTimestampDevice getDevice() {
		return (AisTimestampDevice) super.getDevice();
	}

}
