/*
 * The encoder writes CMS enveloped data into a ByteArrayLocator. The test parses that data with
 * BouncyCastle and opens each recipient's copy with that recipient's RSA private key. It then
 * gives the same bytes to the project's decoder with a KeyStoreDecryptor and expects a licence
 * refusal. The second test calls the ECDH recipient-info encoder directly with a fixed content key
 * and secret, and unwraps the result itself.
 */
package de.obvara.security.method.pkcs7.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.TestKeys;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.decryption.KeyStoreDecryptor;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.method.pkcs7.decryption.PKCS7EnvelopedDataDecoder;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ByteArrayLocator;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Content encrypted to two recipients opens with each recipient's key; decrypting with
 * the keystore decryptor is refused while unlicensed.
 */
class PKCS7EnvelopedDataEncoderTest {

	/**
	 * Plaintext shared by the encryption and both recipient checks.
	 */
	private static final byte[] CONTENT = "secret content".getBytes(StandardCharsets.UTF_8);

	@BeforeAll
	static void install() {
		// Runs once before both tests, ahead of any key or certificate use.
		TestKeys.installSecurityInstrument();
	}

	@Test
	void encryptToRecipientsAndDecrypt() throws Exception {
		KeyPair alice = TestKeys.rsa();
		KeyPair bob = TestKeys.rsa();
		X509Certificate aliceCertificate = TestKeys.selfSigned("CN=Alice", alice);
		X509Certificate bobCertificate = TestKeys.selfSigned("CN=Bob", bob);
		PKCS7EnvelopedDataEncoder encoder = new PKCS7EnvelopedDataEncoder();
		// Two recipients, so the envelope must carry one recipient info per certificate.
		encoder.setRecipients(Arrays.asList(CertificateTools.wrapJDKCert(aliceCertificate),
				CertificateTools.wrapJDKCert(bobCertificate)));
		// Starts empty; encrypt fills it, and getBytes is read only afterwards.
		ByteArrayLocator encrypted = new ByteArrayLocator(new byte[0], "encrypted.p7m");
		encoder.encrypt(new ByteArrayLocator(CONTENT, "plain.txt"), encrypted);

		CMSEnvelopedData envelope = new CMSEnvelopedData(encrypted.getBytes());
		// Recipients are looked up by the issuer and serial of their certificate, so each lookup
		// finds only the info encrypted to that certificate's key.
		RecipientInformation forBob = envelope.getRecipientInfos().get(new JceKeyTransRecipientId(bobCertificate));
		assertArrayEquals(CONTENT, forBob.getContent(new JceKeyTransEnvelopedRecipient(bob.getPrivate())));
		RecipientInformation forAlice = envelope.getRecipientInfos()
				.get(new JceKeyTransRecipientId(aliceCertificate));
		assertArrayEquals(CONTENT, forAlice.getContent(new JceKeyTransEnvelopedRecipient(alice.getPrivate())));

		// the keystore device charges its decryptors to the decrypt licence account
		IX509PublicKeyCertificate certificate = CertificateTools.wrapJDKCert(bobCertificate);
		// The decryptor targets the second recipient's certificate, which the envelope does
		// contain, so the failure below comes from the licence check and not from a missing
		// recipient.
		KeyStoreDecryptor decryptor = new KeyStoreDecryptor(DeviceTools.toDevice(KeystoreDeviceProvider.class, null),
				certificate, null);
		decryptor.setLicenseAccount(CommonDevice.getLicenseAccountDecrypt());
		PKCS7EnvelopedDataDecoder decoder = new PKCS7EnvelopedDataDecoder();
		decoder.setDecryptor(decryptor);
		SecurityApplicationException refusal = assertThrows(SecurityApplicationException.class,
				() -> decoder.decrypt(encrypted, new ByteArrayLocator(new byte[0], "plain.txt")));
		// The thrown type is the application exception; the licence refusal shows only as its
		// cause.
		assertInstanceOf(LicenseException.class, refusal.getCause());
	}

	/**
	 * For an EC recipient the content key is wrapped with AES-256 key wrap (RFC 3394) under the
	 * digest of the agreed secret.
	 */
	@Test
	void contentKeyForECRecipientIsKeyWrapped() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair carol = generator.generateKeyPair();
		// The certificate carries the EC public key but is signed by an unrelated fresh RSA key
		// with serial 1; its signature is never checked here.
		X509Certificate carolCertificate = TestKeys.certificate("CN=Carol", carol.getPublic(), "CN=Carol",
				TestKeys.rsa().getPrivate(), 1, false);
		// Sixteen ASCII bytes, a 128-bit content key and a multiple of the eight-byte block that
		// AES key wrap requires.
		byte[] contentKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] secret = "agreed secret".getBytes(StandardCharsets.US_ASCII);
		KeyAgreeRecipientInfo info = new PKCS7RecipientInfoEncoderECDH().encodeKeyAgreeRecipientInfo(contentKey,
				secret, CertificateTools.wrapJDKCert(carolCertificate), carol.getPublic());

		// The key encryption algorithm's parameters are themselves an AlgorithmIdentifier, and the
		// wrap algorithm's OID is read from that inner identifier.
		assertEquals("2.16.840.1.101.3.4.1.45",
				AlgorithmIdentifier.FACTORY.create(info.getKeyEncryptionAlgorithm().getParameters()).getAlgorithm());
		Cipher unwrap = Cipher.getInstance("AESWrap", "BC");
		// SHA-256 yields 32 bytes, an AES-256 key; unwrapping fails or differs unless the encoder
		// used that digest of the same secret.
		unwrap.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES"));
		assertArrayEquals(contentKey,
				unwrap.doFinal(info.getRecipientEncryptedKeys().get(0).getEncryptedKey().getBytes()));
	}
}
