package standin.ais;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.ais.AisSyncAsyncClient;
import de.obvara.ais.SignRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/**
 * The AIS client gets a CMS signature of the document hash from the local service.
 */
class AisServerTest {

	@Test
	void signsDocumentHash() throws Exception {
		AisServer server = AisServer.start(0);
		try {
			byte[] data = "document".getBytes(StandardCharsets.US_ASCII);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
			// Only the hash travels to the service, so the CMS returned is detached and carries no
			// content.
			SignResponse response = new AisSyncAsyncClient(server.getUrl(), null, null)
					.sign(new SignRequestBuilder().withDorvovexProfile().withClaimedIdentity("customer", null)
							.withDocumentHash("http://www.w3.org/2001/04/xmlenc#sha256", hash).withSignatureTypeCMS()
							.getBaseRequest());
			assertEquals(AisServer.RESULT_SUCCESS, response.getResult().getResultMajor());
			// The data is supplied beside the signature. The signer verification recomputes its
			// digest and checks it against the signature made from the hash alone.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data),
					response.getSignatureObject().getBase64Signature().getValue());
			assertTrue(cms.getSignerInfos().getSigners().iterator().next()
					.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getStaticCertificate())));
		} finally {
			server.stop();
		}
	}
}
