/*
 * Starts a local device server and the stage headless, creates a device for the server's URL and
 * signs a SHA-256 hash with a user credential twice. The signer the device creates as ISigner
 * application is charged to the signing licence, so sign fails with a LicenseException as cause. A
 * GearsSigner built directly from the device goes behind that check: its result is a CMS structure
 * that verifies against the server's signer certificate over the original data, and that
 * certificate leads its certificate path.
 */
package de.obvara.security.device.gears.app.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.net.URL;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.gears.GearsServer;

/**
 * In the started stage, the Gears device's signer is charged to the signing licence and
 * refused; behind that check the conversation's result stage gives a signature container that
 * verifies, and the signer's certificate leads the signer's certificate path.
 */
class GearsSignerPathTest {

	@Test
	void signatureGivesCertificatePath(@TempDir Path dir) throws Exception {
		GearsServer server = GearsServer.start(0);
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			GearsDevice device = ((GearsDeviceProvider) DeviceTools.toDeviceProvider(GearsDeviceProvider.class))
					.createDevice(new URL(server.getUrl()));
			UserPasswordCredential credential = new UserPasswordCredential(GearsServer.DEFAULT_USERNAME,
					Secret.hide(GearsServer.DEFAULT_PASSWORD.toCharArray()));
			byte[] data = "document".getBytes();
			// The signers receive only the hash; the data itself is supplied again when the CMS is
			// verified.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
			ISigner factorySigner = (ISigner) device.createApplication(ISigner.class.getName(),
					Args.createNamed(GearsSignerFactory.ARG_CREDENTIAL, credential));
			// The credential comes from the creation args, so authenticate needs no further input
			// before sign.
			factorySigner.authenticate();
			SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
					() -> factorySigner.sign(hash));
			// The licence refusal is the direct cause of the SecurityApplicationException, not
			// deeper in the chain.
			assertTrue(refused.getCause() instanceof LicenseException, String.valueOf(refused.getCause()));

			// Built directly from the device instead of through the application factory, so the
			// licence check that refused the first signer is not met.
			GearsSigner signer = new GearsSigner(device);
			signer.setCredential(credential);
			signer.authenticate();
			// The signature carries no content, so the data is attached as processable content to
			// let verification recompute the digest.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data), signer.sign(hash));
			assertTrue(cms.getSignerInfos().getSigners().iterator().next()
					.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getSignerCertificate())));
			// Compared by encoding: entry 0 of the path must be the server's signer certificate.
			assertArrayEquals(server.getSignerCertificate().getEncoded(), signer.getCertificatePath()[0].getEncoded());
		} finally {
			builder.shutdown();
			server.stop();
		}
	}
}
