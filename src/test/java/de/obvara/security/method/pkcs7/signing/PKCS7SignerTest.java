/*
 * Signs the SHA-256 digest of a fixed text through PKCS7Signer with a key-backed signer and checks
 * the resulting detached CMS. It must carry a messageDigest signed attribute and verify against
 * the content and the self-signed certificate. It must also embed exactly one certificate.
 */
package de.obvara.security.method.pkcs7.signing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/**
 * A detached CMS signature made from a content digest verifies against the content.
 */
class PKCS7SignerTest {

	@Test
	void detachedSignatureVerifies() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate jdkCert = TestKeys.selfSigned("CN=Signer,O=Example,C=DE", keyPair);
		ISigner digestSigner = TestKeys.rawSigner(keyPair.getPrivate(), jdkCert);

		byte[] content = "content to sign".getBytes(StandardCharsets.UTF_8);
		IDigest digest = DigestTools.createDigester("SHA-256").digest(content);
		// Only the digest is handed to PKCS7Signer, never the content, so the CMS carries no
		// encapsulated content.
		byte[] cms = new PKCS7Signer(digestSigner).sign(digest).getBytes();

		// The content is supplied again because verification recomputes its digest and compares it
		// with the messageDigest attribute.
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), cms);
		SignerInformation signerInformation = signedData.getSignerInfos().getSigners().iterator().next();
		assertNotNull(signerInformation.getSignedAttributes().get(CMSAttributes.messageDigest));
		assertTrue(signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().build(jdkCert)));
		// getMatches(null) returns all stored certificates; a count of one means only the signer
		// certificate is embedded.
		assertTrue(signedData.getCertificates().getMatches(null).size() == 1);
	}
}
