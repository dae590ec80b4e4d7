/*
 * Checks that LicenseEnvironment, rooted at a temporary licence directory, grants nothing without
 * a licence. It also refuses a CMS-signed licence whose signer holds a self-signed certificate
 * instead of the issuer's, both on import and when such a file is found at start. signedElsewhere
 * builds that licence, and each test starts from an empty directory.
 */
package de.obvara.tools.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.stream.Stream;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.security.TestKeys;
import de.obvara.tools.locator.ByteArrayLocator;

/**
 * The licence checks stay in force: without a licence verified against the issuer nothing is
 * authorized, and a licence signed by anyone else is refused.
 */
class LicenseEnvironmentTest {

	/**
	 * Created fresh for each test and used as the licence directory; the refusal test also checks
	 * that it stays empty.
	 */
	@TempDir
	Path dir;

	private static byte[] signedElsewhere() throws Exception {
		KeyPair kp = TestKeys.rsa();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
		// The certificate is self-signed with the same key pair, so the signature itself verifies
		// and only the signer's identity differs.
		X509CertificateHolder cert = new JcaX509CertificateHolder(TestKeys.selfSigned("CN=not the licence issuer", kp));
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
		gen.addCertificate(cert);
		// These properties grant a professional level and unlimited automation, so any acceptance
		// would show in the checks below.
		String content = "id=forged\nlevel=professional\naccount_automation_api=unlimited\n";
		// true encapsulates the content in the SignedData, so the licence text travels inside the
		// signed structure.
		return gen.generate(new CMSProcessableByteArray(content.getBytes(StandardCharsets.UTF_8)),
				true).getEncoded();
	}

	@Test
	void unlicensedAuthorizesNothing() {
		LicenseEnvironment env = new LicenseEnvironment(dir);
		assertFalse(env.isAuthorizedBasic());
		assertFalse(env.isAuthorizedProfessional());
		assertNull(env.getLicensePropertyMaxGlobal("batchsize"));
		// Without a licence, this property state is UNDEFINED.
		assertEquals(EnumLicenseState.UNDEFINED,
				env.getLicensePropertyWithValueStateGlobal("sign", "true"));
		assertThrows(LicenseException.class, () -> env.startAutomation("account_automation_api"));
		assertThrows(LicenseException.class, () -> env.withdraw("account_sign", 1));
		ILicenseAccount account = env.getLicenseAccountDefault("de.obvara.security.device.gears",
				"de.obvara.security.app.sign.account");
		// Giving the default account a value and unit does not make it defined, and withdrawals
		// still throw.
		account.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		assertFalse(account.isDefined());
		assertThrows(LicenseException.class, () -> account.withdraw(1));
	}

	@Test
	void licenceNotFromIssuerIsRefused() throws Exception {
		byte[] forged = signedElsewhere();
		LicenseEnvironment env = new LicenseEnvironment(dir);
		assertThrows(LicenseException.class,
				() -> env.importLicense(new ByteArrayLocator(forged, "forged", "lic")));
		assertTrue(env.getLicenses().isEmpty());
		try (Stream<Path> files = Files.list(dir)) {
			// A refused import writes no file into the directory.
			assertEquals(0, files.count());
		}
		// placed into the licence directory by hand, it is ignored on start
		Files.write(dir.resolve("forged.lic"), forged);
		LicenseEnvironment restarted = new LicenseEnvironment(dir);
		assertTrue(restarted.getLicenses().isEmpty());
		assertFalse(restarted.isAuthorizedProfessional());
		assertThrows(LicenseException.class,
				() -> restarted.startAutomation("account_automation_api"));
	}
}
