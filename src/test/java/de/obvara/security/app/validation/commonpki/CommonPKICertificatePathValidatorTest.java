package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestPki;
import standin.ocsp.OcspServer;

/**
 * Job 13: certificate path validation finds a revoked certificate through the CA's CRL and
 * through its OCSP responder, and accepts a good one; a forged OCSP answer is refused; a mathematically sound CMS signature by
 * the revoked certificate validates as invalid.
 */
class CommonPKICertificatePathValidatorTest {

	private static OcspServer ca;

	private static KeyPair caKeys;

	private static X509Certificate good;

	private static X509Certificate revoked;

	private static KeyPair revokedKeys;

	@BeforeAll
	static void setUp() throws Exception {
		TestKeys.installSecurityInstrument();
		caKeys = TestKeys.rsa();
		ca = OcspServer.start(0, TestPki.createCa("Test CA", caKeys), caKeys.getPrivate());
		good = ca.issue("Good", TestKeys.rsa().getPublic());
		revokedKeys = TestKeys.rsa();
		revoked = ca.issue("Revoked", revokedKeys.getPublic());
		ca.revoke(revoked.getSerialNumber());
	}

	@AfterAll
	static void tearDown() {
		ca.stop();
	}

	@AfterEach
	void clearContext() {
		ValidationContext.setCurrent(null);
	}

	@Test
	void revokedByCrl() {
		assertTrue(validate(good, false).isValid());
		IVSCertificatePath path = validate(revoked, false);
		assertTrue(path.isInvalid());
		assertTrue(leaf(path).getCRLState().isInvalid());
	}

	@Test
	void revokedByOcsp() {
		assertTrue(validate(good, true).isValid());
		IVSCertificatePath path = validate(revoked, true);
		assertTrue(path.isInvalid());
		assertTrue(leaf(path).getOCSPState().isInvalid());
	}

	/**
	 * A responder naming the CA but signing with another key answers "good" for a revoked
	 * certificate: its answer is not taken.
	 */
	@Test
	void forgedOcspAnswerRefused() throws Exception {
		OcspServer forger = OcspServer.start(0, ca.getCaCertificate(), TestKeys.rsa().getPrivate());
		try {
			X509Certificate victim = TestPki.issue(ca.getCaCertificate(), caKeys.getPrivate(), "Victim",
					TestKeys.rsa().getPublic(), null, forger.getOcspUrl(), null);
			ca.revoke(victim.getSerialNumber());
			IVSCertificatePath path = validate(victim, true);
			IVSOCSP ocsp = path.getCertificateState(CertificateTools.wrapJDKCert(victim)).getOCSPState();
			assertFalse(path.isValid());
			assertTrue(ocsp.getRequestStates().get(0).getSignatureState().isInvalid());
		} finally {
			forger.stop();
		}
	}

	@Test
	void revokedSignerInvalidatesCmsSignature() throws Exception {
		byte[] content = "signed content".getBytes(StandardCharsets.UTF_8);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(revokedKeys.getPrivate()), revoked));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(revoked)));
		PKCS7SignatureContainer container = new PKCS7SignatureContainer(
				new PKCS7Signature(generator.generate(new CMSProcessableByteArray(content), false).getEncoded()));
		useContext(false);
		IVSSignatureContainer state = ValidationContext.get().getSignatureContainerValidator().validate(container,
				DigestTools.createDigester("SHA-256").digest(content), params());

		IVSSignatureEntry entry = (IVSSignatureEntry) state.getEntryStates().get(0);
		assertTrue(entry.getSignatureState().getSignatureState().isValid());
		assertTrue(entry.getCertificateState().getCRLState().isInvalid());
		assertTrue(entry.isInvalid());
	}

	private static IVSCertificate leaf(IVSCertificatePath path) {
		return path.getCertificateState(CertificateTools.wrapJDKCert(revoked));
	}

	private static IVSCertificatePath validate(X509Certificate certificate, boolean ocsp) {
		useContext(ocsp);
		return ValidationContext.get().getCertificatePathBuilder()
				.buildCertificatePath(CertificateTools.wrapJDKCert(certificate), params());
	}

	private static void useContext(boolean ocsp) {
		Args args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, ocsp);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, !ocsp);
		ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(args));
	}

	private static ValidationParameters params() {
		IX509PublicKeyCertificate anchor = CertificateTools.wrapJDKCert(ca.getCaCertificate());
		ValidationParameters params = new ValidationParameters();
		params.setTrustedCerts(Collections.singleton(anchor));
		params.setAdditionalCerts(Collections.singleton(anchor));
		params.setCRLProvider(CRLProvider.get());
		return params;
	}
}
