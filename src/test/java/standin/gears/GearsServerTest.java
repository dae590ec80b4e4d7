package standin.gears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.cloudsuite.gears.core.service.meta.api.ResponseVersion;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.security.device.gears.device.GearsClient;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/**
 * The Gears client gets a CMS signature of a DigestInfo from the local signer flow.
 */
class GearsServerTest {

	@Test
	void signsDigestInfo() throws Exception {
		GearsServer server = GearsServer.start(0);
		try {
			GearsClient client = new GearsClient();
			client.setUrl(server.getUrl());
			UserPasswordCredential credential = new UserPasswordCredential(GearsServer.DEFAULT_USERNAME,
					Secret.hide(GearsServer.DEFAULT_PASSWORD.toCharArray()));
			// The version call carries no request body and checks the URL and credential before
			// any signing.
			assertEquals(GearsServer.VERSION,
					client.call("meta/version", credential, null, ResponseVersion.class).getVersion());
			byte[] data = "document".getBytes(StandardCharsets.US_ASCII);
			TransportDocument document = new TransportDocument();
			// This content type marks the content as a DigestInfo: the SHA-256 algorithm
			// identifier plus the hash, DER-encoded, not the document itself.
			document.setContentType("application/vnd.obvara.asn1.digestinfo");
			document.setContent(new ByteArrayLocator(new DigestInfo(new AlgorithmIdentifier(
					NISTObjectIdentifiers.id_sha256), MessageDigest.getInstance("SHA-256").digest(data)).getEncoded(),
					"adhoc.digest"));
			RequestSignerCreate request = new RequestSignerCreate();
			request.setDocuments(Collections.singletonList(document));
			ResponseSignerCreate response = client.call("flow/signer/create", credential, request,
					ResponseSignerCreate.class);
			// The reply stage must be a DtoResultStage whose result is a ResultSigner. Any other
			// shape fails the test with a ClassCastException.
			ResultSigner result = (ResultSigner) ((DtoResultStage) response.getSnapshot().getReplyStage()).getResult();
			// The original bytes are supplied as the CMS content, so verification confirms that
			// the signature covers the data whose hash was sent.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data),
					LocatorTools.getBytes(result.getSignatures().get(0).getLocator()));
			assertTrue(cms.getSignerInfos().getSigners().iterator().next()
					.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getSignerCertificate())));
		} finally {
			server.stop();
		}
	}
}
