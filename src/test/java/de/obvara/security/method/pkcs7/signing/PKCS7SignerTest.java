package de.obvara.security.method.pkcs7.signing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * A detached CMS signature made from a content digest verifies against the content.
 */
class PKCS7SignerTest {

	@Test
	void detachedSignatureVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer,O=Example,C=DE");
		Date now = new Date();
		byte[] certBytes = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(7), now,
				new Date(now.getTime() + 86400_000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
				.getEncoded();
		X509Certificate jdkCert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certBytes));
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IX509PublicKeyCertificate.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getEncoded":
						return certBytes;
					case "getIssuerX500Principal":
						return jdkCert.getIssuerX500Principal();
					case "getSerialNumber":
						return jdkCert.getSerialNumber();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		ISigner digestSigner = (ISigner) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISigner.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getCertificatePath":
						return new IX509PublicKeyCertificate[] { certificate };
					case "getEncryptionAlgorithmName":
						return "RSA";
					case "getAlgorithmParameterSpec":
						return null;
					case "sign":
						Signature signature = Signature.getInstance("NONEwithRSA");
						signature.initSign(keyPair.getPrivate());
						signature.update((byte[]) args[0]);
						return signature.sign();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});

		byte[] content = "content to sign".getBytes(StandardCharsets.UTF_8);
		IDigest digest = DigestTools.createDigester("SHA-256").digest(content);
		byte[] cms = new PKCS7Signer(digestSigner).sign(digest).getBytes();

		CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), cms);
		SignerInformation signerInformation = signedData.getSignerInfos().getSigners().iterator().next();
		assertNotNull(signerInformation.getSignedAttributes().get(CMSAttributes.messageDigest));
		assertTrue(signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().build(jdkCert)));
		assertTrue(signedData.getCertificates().getMatches(null).size() == 1);
	}
}
