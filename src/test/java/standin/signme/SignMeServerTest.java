package standin.signme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Collections;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

/**
 * The sign-me SDK signs a DigestInfo against the local service only after the user's consent.
 */
class SignMeServerTest {

	@Test
	void signsDigestAfterConsent() throws Exception {
		SignMeServer server = SignMeServer.start(0);
		try {
			X509Certificate certificate = server.addSigner("alice", "alice@example.org");
			SignMeApiV2Ext api = new SignMeApiV2Ext(server.getEndpoint());
			ApiSession session = api.openAppProviderSession(api.createCredentialsUidPw("PARTNER",
					SignMeServer.DEFAULT_PARTNER_USERNAME, SignMeServer.DEFAULT_PARTNER_PASSWORD));
			RedirectURLs redirects = new RedirectURLs();
			// Redirects are not followed below, so this URL is only compared with the Location
			// header and never fetched.
			redirects.setRedirectURLOnOk("http://127.0.0.1:1/ok");
			SignatureProcess process = session.createSignatureProcess("S_QES_DIG_CMS_BASIC_1", null, "alice", null,
					new ArrayList<>(), redirects, true);
			byte[] data = "hello".getBytes(StandardCharsets.US_ASCII);
			ItemToBeProcessed item = new ItemToBeProcessed();
			item.setName("doc");
			item.setContent(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
					MessageDigest.getInstance("SHA-256").digest(data)).getEncoded());
			session.updateSignatureProcess(process.getSignatureProcessId(), Collections.singletonList(item));
			String id = process.getSignatureProcessId();
			// Before consent the item must still be REQUESTED, showing that signing waits for the
			// user.
			assertEquals(SignatureState.REQUESTED, session.getSignatureProcess(id, false, false, false)
					.getItemsAndTheirProcessingResults().get(0).getSignatureState());

			HttpURLConnection consent = (HttpURLConnection) new URL(process.getSignatureProcessURL() + "?USERNAME=alice")
					.openConnection();
			// Without following redirects the 302 stays visible, along with its Location header.
			consent.setInstanceFollowRedirects(false);
			assertEquals(302, consent.getResponseCode());
			assertEquals("http://127.0.0.1:1/ok", consent.getHeaderField("Location"));

			// This fetch passes true as the first flag where the earlier one passed false, and
			// reads the item's content as a PKCS#7 structure.
			byte[] pkcs7 = session.getSignatureProcess(id, true, false, false).getItemsAndTheirProcessingResults()
					.get(0).getContentOrSignedContent();
			// Only the first signer's raw signature value is taken. Checking it directly against
			// the data succeeds only if it was computed over the data's hash and not over CMS
			// signed attributes.
			byte[] value = new CMSSignedData(pkcs7).getSignerInfos().getSigners().iterator().next().getSignature();
			Signature verifier = Signature.getInstance("RSASSA-PSS");
			// PSS with SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer field 1.
			// update(data) hashes "hello" the same way as the DigestInfo that was sent.
			verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
			verifier.initVerify(certificate.getPublicKey());
			verifier.update(data);
			assertTrue(verifier.verify(value));
			// The session is closed only when every assertion passed. The server is stopped in
			// either case.
			session.close();
		} finally {
			server.stop();
		}
	}
}
