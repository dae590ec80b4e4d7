/*
 * Cross-checks the CMS model against BouncyCastle in both directions. The first test parses
 * SignedData that BouncyCastle produced, compares content, signed-attribute encoding, digest,
 * signature and certificate lookup, then adds certificate values as an unsigned attribute and lets
 * BouncyCastle verify the re-encoded result. The second builds EnvelopedData field by field in the
 * model, lets BouncyCastle decrypt it with the recipient's private key and reads it back through
 * the model. One key pair and one certificate, made once for the class, serve both tests.
 */
package de.obvara.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.security.TestKeys;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CMS model reads and writes what BouncyCastle's CMS reads and writes: signature
 * verification, adding validation data as unsigned attributes and
 * envelopes made by the encryption encoders.
 */
class CMSModelTest {

	/**
	 * Subject and issuer of the test certificate, and again the issuer in the envelope's recipient
	 * identifier.
	 */
	private static final X500Name DN = new X500Name("CN=Test,O=Obvara,C=DE");

	private static KeyPair keyPair;

	private static X509CertificateHolder certificate;

	@BeforeAll
	static void setUp() throws Exception {
		keyPair = TestKeys.rsa();
		// The serial set here reappears in the envelope's recipient identifier.
		certificate = new JcaX509CertificateHolder(TestKeys.certificate(DN.toString(), keyPair.getPublic(),
				DN.toString(), keyPair.getPrivate(), 4711, false));
	}

	@Test
	void signedDataIsReadAndExtendedWithoutBreakingTheSignature() throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
				"SHA256withRSA", keyPair.getPrivate(),
				new JcaX509CertificateConverter().getCertificate(certificate)));
		generator.addCertificate(certificate);
		byte[] content = "hello".getBytes("UTF-8");
		// true encapsulates the content, so the model can return it from getEncapContentInfo.
		CMSSignedData bcSigned = generator.generate(new CMSProcessableByteArray(content), true);
		SignerInformation bcSigner = bcSigned.getSignerInfos().getSigners().iterator().next();

		// The model parses BouncyCastle's DER bytes, not its objects, so every comparison below
		// covers the encoding.
		CMS cms = ASN1BasedTools.create(CMS.FACTORY, bcSigned.getEncoded("DER"));
		assertTrue(cms.isSignedData());
		SignedData signedData = cms.getSignedData();
		assertArrayEquals(content, signedData.getEncapContentInfo().getContentBytes());
		SignerInfo signerInfo = signedData.getSignerInfos().get(0);
		// the signature is computed over the DER SET of the signed attributes
		assertArrayEquals(bcSigner.getEncodedSignedAttributes(), signerInfo.getSignedAttrs()
				.derSetEncoded());
		// The SHA-256 digest matches the SHA256withRSA signer, so the messageDigest attribute must
		// equal a fresh digest of the content.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), signerInfo
				.getSignedAttrs().getMessageDigestAttribut().getMessageDigest());
		// The raw signature bytes must pass through parsing unchanged.
		assertArrayEquals(bcSigner.getSignature(), signerInfo.getSignature().getBytes());
		// The signer identifier resolves against the certificate set that generator.addCertificate
		// filled.
		assertNotNull(signedData.getCertificates().getCertificate(signerInfo.getSid()));

		// Unsigned attributes lie outside the signed attribute SET, so adding them changes the
		// encoding without touching what the signature covers, as the final verify checks.
		UnsignedAttributes unsigned = UnsignedAttributes.FACTORY.createNew();
		signerInfo.setUnsignedAttrs(unsigned);
		AttributeCertificateValues attribute = AttributeCertificateValues.FACTORY.createNew();
		unsigned.add(attribute);
		CertificateValues values = CertificateValues.FACTORY.createNew();
		attribute.addAttrValue(values);
		// The certificate's DER bytes become a generic ASN.1 object appended to CertificateValues,
		// which is the single value of the attribute.
		values.add(ASN1Tools.create(certificate.getEncoded()));

		// Re-encoding the edited model and reparsing it with BouncyCastle shows the additions are
		// part of the DER output.
		SignerInformation extended = new CMSSignedData(cms.getDEREncoded()).getSignerInfos()
				.getSigners().iterator().next();
		assertNotNull(extended.getUnsignedAttributes().get(
				new ASN1ObjectIdentifier(AttributeCertificateValues.OID)));
		// Verify recomputes over the signed attributes as re-encoded by the model, so it passes
		// only if they came out byte for byte as signed.
		assertTrue(extended.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
	}

	@Test
	void envelopedDataBuiltFromTheModelIsDecryptedByBouncyCastle() throws Exception {
		// The same IV goes into the algorithm parameters below so that BouncyCastle can set up its
		// cipher for decryption.
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = aes.doFinal("secret".getBytes("UTF-8"));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// This cipher wraps the content key for the certificate's public key when the encrypted
		// key is set.
		rsa.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

		EncryptedContentInfo contentInfo = EncryptedContentInfo.FACTORY.createNew();
		// The content type marks the encrypted payload as plain data.
		contentInfo.setContentType(ContentType.FACTORY.create(new ASN1ObjectIdentifier(CMS.OID_DATA)));
		ContentEncryptionAlgorithmIdentifier algorithm = ContentEncryptionAlgorithmIdentifier
				.create("2.16.840.1.101.3.4.1.2");
		// The IV travels as an OCTET STRING parameter of the content-encryption algorithm.
		algorithm.setParameters(new DEROctetString(iv));
		contentInfo.setContentEncryptionAlgorithmIdentifier(algorithm);
		contentInfo.setEncryptedContent(EncryptedContent.create(encrypted));
		KeyTransRecipientInfo keyTrans = KeyTransRecipientInfo.FACTORY.createNew();
		keyTrans.setEncryptedKey(EncryptedKey.create(rsa.doFinal(key)));
		keyTrans.setKeyEncryptionAlgorithmIdentifier(KeyEncryptionAlgorithmIdentifier
				.create("1.2.840.113549.1.1.1"));
		keyTrans.getKeyEncryptionAlgorithmIdentifier().setParameters(DERNull.INSTANCE);
		RecipientIdentifier rid = RecipientIdentifier.FACTORY.createNew();
		// Issuer DN and serial 4711 are those of the certificate from setUp, so the identifier
		// names the key pair whose private key decrypts below.
		rid.setIssuerAndSerialNumber(IssuerAndSerialNumber.create(Name.FACTORY.create(DN),
				CertificateSerialNumber.create(BigInteger.valueOf(4711))));
		keyTrans.setRecipientIdentifier(rid);
		RecipientInfo recipientInfo = RecipientInfo.FACTORY.createNew();
		recipientInfo.setKeyTransRecipientInfo(keyTrans);
		RecipientInfos recipientInfos = RecipientInfos.FACTORY.createNew();
		recipientInfos.add(recipientInfo);
		EnvelopedData envelopedData = EnvelopedData.FACTORY.createNew();
		envelopedData.setEncryptedContentInfo(contentInfo);
		envelopedData.setRecipientInfos(recipientInfos);
		envelopedData.setVersion(de.obvara.asn1.common.Version.create(0));
		CMS cms = CMS.FACTORY.createNew();
		// Setting the enveloped data on the CMS wrapper yields the ContentInfo that getDEREncoded
		// emits.
		cms.setEnvelopedData(envelopedData);

		CMSEnvelopedData bcEnveloped = new CMSEnvelopedData(cms.getDEREncoded());
		// The single recipient added above is taken; BouncyCastle unwraps the content key with the
		// private key and decrypts the content.
		byte[] decrypted = bcEnveloped.getRecipientInfos().getRecipients().iterator().next()
				.getContent(new JceKeyTransEnvelopedRecipient(keyPair.getPrivate()));
		assertEquals("secret", new String(decrypted, "UTF-8"));

		// Reading the same encoding back through the model must give back the ciphertext
		// unchanged.
		CMS read = ASN1BasedTools.create(CMS.FACTORY, cms.getDEREncoded());
		assertArrayEquals(encrypted, read.getEnvelopedData().getEncryptedContentInfo()
				.getEncryptedContent().getBytes());
	}
}
