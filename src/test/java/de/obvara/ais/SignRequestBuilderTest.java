/*
 * Checks two facades over the DSS request and response types. A request from SignRequestBuilder
 * starts out non-asynchronous, and a second builder wrapping that same request object adds the
 * async and redirect profiles, which a fresh SignRequestFacade then reports.
 * SignResponseFacadeTimestamp is built three times on one mutated response: with a pending result,
 * with success but no signature object, and with a timestamp token in place.
 */
package de.obvara.ais;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oasis.names.tc.dss._1_0.core.schema.ObjectFactory;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;
import oasis.names.tc.dss._1_0.core.schema.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The synchronous AIS client turns a request asynchronous through the builder, which
 * the request facade then sees; a timestamp is taken only from a successful response.
 */
class SignRequestBuilderTest {

	@Test
	void asyncProfileIsSeenByTheFacade() {
		// getBaseRequest returns the request that the second builder and both facades below work
		// on; the algorithm and hash only fill in the request.
		SignRequest request = new SignRequestBuilder().withDorvovexProfile().withClaimedIdentity("customer", null)
				.withDocumentHash("http://www.w3.org/2001/04/xmlenc#sha256", new byte[32]).getBaseRequest();
		assertFalse(new SignRequestFacade(request).isAsynchronousProfile());
		// This builder wraps the existing request instead of creating one, so its profile
		// additions are seen by a new facade over the same object; the chained return values are
		// discarded.
		new SignRequestBuilder(request).withAdditionalProfileAsync().withAdditionalProfileRedirect();
		assertTrue(new SignRequestFacade(request).isAsynchronousProfile());
	}

	@Test
	void timestampOnlyFromSuccess() {
		ObjectFactory factory = new ObjectFactory();
		SignResponse response = factory.createSignResponse();
		response.setProfile("http://ais.dorvovex.ch/1.1");
		Result result = factory.createResult();
		result.setResultMajor("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending");
		response.setResult(result);
		// The constructor checks the major result: a pending one throws ResultException.
		assertThrows(ResultException.class, () -> new SignResponseFacadeTimestamp(response));

		result.setResultMajor(SignResponseFacadeTimestamp.RESULT_MAJOR_SUCCESS);
		// With success but no signature object yet, construction fails with
		// ResponseInvalidException instead, so a missing timestamp is told apart from a failed
		// result.
		assertThrows(ResponseInvalidException.class, () -> new SignResponseFacadeTimestamp(response));
		SignatureObject signatureObject = factory.createSignatureObject();
		Timestamp timestamp = factory.createTimestamp();
		// The two bytes are just a minimal token; the assertion below shows getTimestamp returns
		// exactly these bytes.
		timestamp.setRFC3161TimeStampToken(new byte[] { 0x30, 0 });
		signatureObject.setTimestamp(timestamp);
		response.setSignatureObject(signatureObject);
		assertArrayEquals(new byte[] { 0x30, 0 }, new SignResponseFacadeTimestamp(response).getTimestamp());
	}

}
