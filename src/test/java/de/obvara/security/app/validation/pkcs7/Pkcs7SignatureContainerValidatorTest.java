/*
 * Checks two sides of CMS handling. Signing through a keystore signer fails, with a
 * LicenseException as the cause. A detached CMS signature made directly with BouncyCastle is
 * validated by Pkcs7SignatureContainerValidator against a matching digest, a wrong digest and no
 * digest at all. The validator gets empty ValidationParameters, so the tests look only at
 * signature and digest states, not at the certificate path. The providers are installed once
 * before all tests.
 */
package de.obvara.security.app.validation.pkcs7;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.device.keystore.signing.KeyStoreSignerTools;
import de.obvara.security.method.pkcs7.signing.PKCS7Signer;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.license.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CMS signing with a software keystore key is refused while unlicensed; a
 * detached CMS signature validates against its content digest, fails against another and stays
 * unconfirmed without the content.
 */
class Pkcs7SignatureContainerValidatorTest {

	/**
	 * Digested for the signing attempt and signed in the detached test; never embedded in the CMS
	 * data.
	 */
	private static final byte[] CONTENT = "content to sign".getBytes(StandardCharsets.UTF_8);

	@BeforeAll
	static void install() {
		TestKeys.installSecurityInstrument();
	}

	@Test
	void keystoreSigningIsRefusedUnlicensed() throws Exception {
		KeyPair pair = TestKeys.rsa();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty in-memory keystore.
		keyStore.load(null, null);
		// The key is stored under the alias "signer" with password "secret". The provider set
		// below returns the same password, so authenticate can open the entry.
		keyStore.setKeyEntry("signer", pair.getPrivate(), "secret".toCharArray(),
				new Certificate[] { TestKeys.selfSigned("CN=Signer", pair) });
		ISigner signer = KeyStoreSignerTools.createKeyStoreSigner(keyStore, "signer");
		signer.setPasswordProvider(new ConstantPasswordProvider(Secret.hide("secret".toCharArray())));
		// Authentication is expected to succeed; the refusal comes later, at sign time.
		signer.authenticate();
		IDigest digest = DigestTools.createDigester("SHA-256").digest(CONTENT);

		SecurityApplicationException refusal = assertThrows(SecurityApplicationException.class,
				() -> new PKCS7Signer(signer).sign(digest));
		// The licence failure arrives wrapped: the thrown exception's cause, not the exception
		// itself, is the LicenseException.
		assertInstanceOf(LicenseException.class, refusal.getCause());
	}

	@Test
	void detachedSignatureValidatesAgainstItsContent() throws Exception {
		KeyPair pair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Signer", pair);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()), certificate));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
		// false leaves the content out of the CMS structure, so the signature is detached.
		byte[] cms = generator.generate(new CMSProcessableByteArray(CONTENT), false).getEncoded();
		PKCS7SignatureContainer container = new PKCS7SignatureContainer(new PKCS7Signature(cms));

		IVSSignatureEntry good = validate(container, DigestTools.createDigester("SHA-256").digest(CONTENT));
		assertTrue(good.getSignatureState().getSignatureState().isValid());
		// Digest state 0 compares the digest given with the message digest recorded in the
		// signature.
		assertTrue(good.getSignatureState().getDigestStates()[0].isValid());

		IVSSignatureEntry bad = validate(container, DigestTools.createDigester("SHA-256").digest(
				"other content".getBytes(StandardCharsets.UTF_8)));
		// The signature over the signed data still verifies; only the content digest mismatch
		// makes the overall signature state not valid.
		assertTrue(bad.getSignatureState().getSignatureState().isValid());
		assertTrue(bad.getSignatureState().getDigestStates()[0].isInvalid());
		assertFalse(bad.getSignatureState().isValid());

		// detached without the content: the digest stays unchecked, so the signature is not valid
		IVSSignatureEntry unchecked = validate(container, null);
		assertTrue(unchecked.getSignatureState().getSignatureState().isValid());
		assertTrue(unchecked.getSignatureState().getDigestStates()[0].isUndefined());
		assertFalse(unchecked.getSignatureState().isValid());
	}

	private static IVSSignatureEntry validate(PKCS7SignatureContainer container, IDigest digest) {
		IVSSignatureContainer state = new Pkcs7SignatureContainerValidator().validate(container, digest,
				new ValidationParameters());
		// Only the first entry is read; each container here holds a single signer.
		return (IVSSignatureEntry) state.getEntryStates().get(0);
	}
}
