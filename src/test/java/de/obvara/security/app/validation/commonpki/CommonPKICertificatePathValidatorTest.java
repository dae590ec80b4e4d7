/*
 * Runs certificate path validation against a local CA that is started once for the whole class.
 * The CA issues a good and a revoked certificate and serves the CRL and OCSP checks. Each test
 * installs a current ValidationContext through useContext or validateOffline, and an AfterEach
 * hook clears it. The CRL and OCSP tests switch exactly one of the two checks on. The constraint
 * tests build their own small chains with the local certificate and permittedDomains helpers, and
 * validate with both checks off, trusting the chain's first certificate.
 */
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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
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
 * Certificate path validation finds a revoked certificate through the CA's CRL and
 * through its OCSP responder, and accepts a good one; a forged OCSP answer is refused; a mathematically sound CMS signature by
 * the revoked certificate validates as invalid.
 */
class CommonPKICertificatePathValidatorTest {

	/**
	 * Shared by all tests; started in setUp and stopped in tearDown.
	 */
	private static OcspServer ca;

	/**
	 * Kept so that a test can issue further certificates under the same CA outside the server.
	 */
	private static KeyPair caKeys;

	/**
	 * Issued by ca and never revoked.
	 */
	private static X509Certificate good;

	private static X509Certificate revoked;

	/**
	 * The private key of revoked, kept so that CMS data can be signed as that certificate.
	 */
	private static KeyPair revokedKeys;

	@BeforeAll
	static void setUp() throws Exception {
		TestKeys.installSecurityInstrument();
		caKeys = TestKeys.rsa();
		// The server gets the private key matching the CA certificate, so what it signs verifies
		// against the certificate the tests trust.
		ca = OcspServer.start(0, TestPki.createCa("Test CA", caKeys), caKeys.getPrivate());
		good = ca.issue("Good", TestKeys.rsa().getPublic());
		revokedKeys = TestKeys.rsa();
		revoked = ca.issue("Revoked", revokedKeys.getPublic());
		// Revoked once before any test, so every test sees this certificate as revoked;
		// forgedOcspAnswerRefused adds one more revocation of its own.
		ca.revoke(revoked.getSerialNumber());
	}

	@AfterAll
	static void tearDown() {
		ca.stop();
	}

	@AfterEach
	void clearContext() {
		// Cleared after each test, so a context built with one CRL or OCSP setting does not carry
		// over into the next test.
		ValidationContext.setCurrent(null);
	}

	@Test
	void revokedByCrl() {
		// ocsp=false means CRL on and OCSP off; the good certificate passes with that setting.
		assertTrue(validate(good, false).isValid());
		IVSCertificatePath path = validate(revoked, false);
		assertTrue(path.isInvalid());
		// leaf always picks the entry of revoked, which is the certificate validated here.
		assertTrue(leaf(path).getCRLState().isInvalid());
	}

	@Test
	void revokedByOcsp() {
		assertTrue(validate(good, true).isValid());
		IVSCertificatePath path = validate(revoked, true);
		assertTrue(path.isInvalid());
		// Only OCSP is checked here, so the revocation shows in the OCSP state rather than the CRL
		// state.
		assertTrue(leaf(path).getOCSPState().isInvalid());
	}

	/**
	 * A responder naming the CA but signing with another key answers "good" for a revoked
	 * certificate: its answer is not taken.
	 */
	@Test
	void forgedOcspAnswerRefused() throws Exception {
		// A second responder that presents the CA's certificate but signs with a fresh, unrelated
		// key, so its signatures cannot verify under the CA's public key.
		OcspServer forger = OcspServer.start(0, ca.getCaCertificate(), TestKeys.rsa().getPrivate());
		try {
			// Signed with the real CA key, but its OCSP address points at the forger, so
			// validation asks the forger.
			X509Certificate victim = TestPki.issue(ca.getCaCertificate(), caKeys.getPrivate(), "Victim",
					TestKeys.rsa().getPublic(), null, forger.getOcspUrl(), null);
			// Revoked at the real CA, so accepting the forger's "good" answer would hide the
			// revocation.
			ca.revoke(victim.getSerialNumber());
			IVSCertificatePath path = validate(victim, true);
			IVSOCSP ocsp = path.getCertificateState(CertificateTools.wrapJDKCert(victim)).getOCSPState();
			assertFalse(path.isValid());
			// The first request state holds the signature check of the forged response, and that
			// check must fail.
			assertTrue(ocsp.getRequestStates().get(0).getSignatureState().isInvalid());
		} finally {
			// Stopped in finally, so a failing assertion still shuts down the second server.
			forger.stop();
		}
	}

	@Test
	void revokedSignerInvalidatesCmsSignature() throws Exception {
		byte[] content = "signed content".getBytes(StandardCharsets.UTF_8);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The signature is made with revoked's own key and certificate, so it verifies
		// mathematically; only the revocation can invalidate it.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(revokedKeys.getPrivate()), revoked));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(revoked)));
		PKCS7SignatureContainer container = new PKCS7SignatureContainer(
				new PKCS7Signature(generator.generate(new CMSProcessableByteArray(content), false).getEncoded()));
		// CRL check on, OCSP off.
		useContext(false);
		IVSSignatureContainer state = ValidationContext.get().getSignatureContainerValidator().validate(container,
				DigestTools.createDigester("SHA-256").digest(content), params());

		IVSSignatureEntry entry = (IVSSignatureEntry) state.getEntryStates().get(0);
		// The signature itself is valid and the CRL state is invalid, yet the entry as a whole is
		// invalid: revocation outweighs a correct signature.
		assertTrue(entry.getSignatureState().getSignatureState().isValid());
		assertTrue(entry.getCertificateState().getCRLState().isInvalid());
		assertTrue(entry.isInvalid());
	}

	/**
	 * A CA carrying the policy constraints extension (implicitly tagged fields) does not break the
	 * validation of the path below it.
	 */
	@Test
	void policyConstraintsOfCaRead() throws Exception {
		KeyPair rootKeys = TestKeys.rsa();
		// A self-signed root (issuer null) whose critical policy constraints set both
		// requireExplicitPolicy and inhibitPolicyMapping to 2.
		X509Certificate root = certificate(null, rootKeys, "Policy Root", rootKeys, true, Extension.policyConstraints,
				new PolicyConstraints(BigInteger.valueOf(2), BigInteger.valueOf(2)));
		// The leaf is signed with rootKeys under root and has no extra extension.
		X509Certificate leaf = certificate(root, rootKeys, "Policy Leaf", TestKeys.rsa(), false, null, null);
		// The path is the leaf, then root; only root is trusted, and CRL and OCSP are off.
		assertTrue(validateOffline(leaf, root).isValid());
	}

	/**
	 * Two CAs permitting disjoint domains permit no domain at all; several domains permitted by
	 * one CA each stay permitted, and so does a subject below a permitted directory name.
	 */
	@Test
	void nameConstraintsOfPathIntersect() throws Exception {
		KeyPair rootKeys = TestKeys.rsa();
		// The root permits only DNS names under example.com.
		X509Certificate root = certificate(null, rootKeys, "Names Root", rootKeys, true, Extension.nameConstraints,
				permittedDomains("example.com"));
		KeyPair subKeys = TestKeys.rsa();
		X509Certificate sub = certificate(root, rootKeys, "Names Sub", subKeys, true, Extension.nameConstraints,
				permittedDomains("example.org"));
		X509Certificate leaf = certificate(sub, subKeys, "Names Leaf", TestKeys.rsa(), false,
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName(GeneralName.dNSName, "www.example.com")));
		// root comes first and so is the trust anchor; sub is offered only as an additional
		// certificate.
		assertTrue(validateOffline(leaf, root, sub).isInvalid());

		KeyPair wideKeys = TestKeys.rsa();
		X509Certificate wideRoot = certificate(null, wideKeys, "Wide Root", wideKeys, true, Extension.nameConstraints,
				permittedDomains("example.com", "example.org"));
		X509Certificate wideLeaf = certificate(wideRoot, wideKeys, "Wide Leaf", TestKeys.rsa(), false,
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName(GeneralName.dNSName, "www.example.org")));
		assertTrue(validateOffline(wideLeaf, wideRoot).isValid());

		KeyPair dirKeys = TestKeys.rsa();
		// The permitted directory subtree equals the C and O part that the certificate helper
		// writes into every subject, so Dir Leaf's subject lies within it.
		X509Certificate dirRoot = certificate(null, dirKeys, "Dir Root", dirKeys, true, Extension.nameConstraints,
				new NameConstraints(new GeneralSubtree[] {
						new GeneralSubtree(new GeneralName(new X500Name("C=DE,O=Stand-in Test PKI"))) }, null));
		X509Certificate dirLeaf = certificate(dirRoot, dirKeys, "Dir Leaf", TestKeys.rsa(), false, null, null);
		assertTrue(validateOffline(dirLeaf, dirRoot).isValid());
	}

	/**
	 * One permitted DNS subtree per domain and no excluded subtrees; an empty argument list gives
	 * an empty permitted set.
	 */
	private static NameConstraints permittedDomains(String... domains) {
		GeneralSubtree[] subtrees = new GeneralSubtree[domains.length];
		for (int i = 0; i < domains.length; i++) {
			subtrees[i] = new GeneralSubtree(new GeneralName(GeneralName.dNSName, domains[i]));
		}
		return new NameConstraints(subtrees, null);
	}

	/**
	 * A certificate for "C=DE,O=Stand-in Test PKI,CN=<i>commonName</i>", self-signed when issuer is
	 * null, with one further critical extension when oid is given (the subject alternative name
	 * non-critical).
	 */
	private static X509Certificate certificate(X509Certificate issuer, KeyPair issuerKeys, String commonName,
			KeyPair keys, boolean ca, ASN1ObjectIdentifier oid, ASN1Encodable value) throws Exception {
		// All subjects share the same C and O part; only CN differs.
		X500Name subject = new X500Name("C=DE,O=Stand-in Test PKI,CN=" + commonName);
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		// The issuer name is taken from the issuer's encoded subject, so it matches byte for byte;
		// a self-signed certificate reuses the new subject. Validity runs from one hour ago to 24
		// hours ahead.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
				TestPki.newSerial(), new Date(System.currentTimeMillis() - 3600_000L),
				new Date(System.currentTimeMillis() + 24 * 3600_000L), subject, keys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true,
				new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
		// Subject and authority key identifiers let the path builder link each certificate to its
		// issuer by key.
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keys.getPublic()));
		if (issuer != null) {
			builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
		}
		if (oid != null) {
			builder.addExtension(oid, !Extension.subjectAlternativeName.equals(oid), value);
		}
		return new JcaX509CertificateConverter().setProvider(TestPki.PROVIDER).getCertificate(builder
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(TestPki.PROVIDER).build(issuerKeys.getPrivate())));
	}

	/**
	 * Validates without CRL and OCSP, trusting the first certificate of chain.
	 */
	private static IVSCertificatePath validateOffline(X509Certificate certificate, X509Certificate... chain) {
		Args args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
		ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(args));
		List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
		for (X509Certificate c : chain) {
			certificates.add(CertificateTools.wrapJDKCert(c));
		}
		ValidationParameters params = new ValidationParameters();
		// chain[0] is the only trust anchor; an empty chain throws IndexOutOfBoundsException here.
		params.setTrustedCerts(Collections.singleton(certificates.get(0)));
		// Every chain certificate, the anchor included, is offered as a candidate for path
		// building.
		params.setAdditionalCerts(certificates);
		return ValidationContext.get().getCertificatePathBuilder()
				.buildCertificatePath(CertificateTools.wrapJDKCert(certificate), params);
	}

	private static IVSCertificate leaf(IVSCertificatePath path) {
		// Always the revoked certificate's state, whatever path is passed; a path without that
		// certificate gives whatever getCertificateState returns for it.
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
		// Exactly one check is on: true means OCSP only, false means CRL only.
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, !ocsp);
		ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(args));
	}

	private static ValidationParameters params() {
		// Only the CA certificate is trusted and offered, so each leaf's issuer must be found
		// among these.
		IX509PublicKeyCertificate anchor = CertificateTools.wrapJDKCert(ca.getCaCertificate());
		ValidationParameters params = new ValidationParameters();
		params.setTrustedCerts(Collections.singleton(anchor));
		params.setAdditionalCerts(Collections.singleton(anchor));
		params.setCRLProvider(CRLProvider.get());
		return params;
	}
}
