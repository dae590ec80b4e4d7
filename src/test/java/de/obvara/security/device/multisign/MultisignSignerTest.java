package de.obvara.security.device.multisign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.multisign.device.MultisignDeviceProvider;
import de.obvara.stage.security.device.multisign.MultisignDigestSignerFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.multisign.MultisignServer;

/**
 * In the started stage, the Multisign digest signer factory's signer logs in at the
 * stand-in server through the native client library (the stand-in built into target/native) and
 * is refused by the signing licence; behind that check the server's PKCS#7 verifies over the
 * document, and a wrong password is refused as a failed authentication.
 */
class MultisignSignerTest {

	private static final Path NATIVE = Paths.get("target", "native");

	@Test
	void signsThroughNativeClient(@TempDir Path dir) throws Exception {
		assumeTrue(Files.exists(NATIVE.resolve("libSignServerClientApi.so.4.1.4.0")), "stand-in client library not built");
		if (System.getProperty("jna.library.path") == null) {
			System.setProperty("jna.library.path", NATIVE.toAbsolutePath().toString());
		}
		MultisignServer server = MultisignServer.start(0);
		Path caFile = dir.resolve("ca.pem");
		Files.writeString(caFile, "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(server.getCaCertificate().getEncoded())
				+ "\n-----END CERTIFICATE-----\n");
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			byte[] data = "document".getBytes();
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
					MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
			ISigner factorySigner = (ISigner) Outlet.get().lookupFactory(MultisignDigestSignerFactory.ID)
					.createInstance(Args.createNamed("host", "127.0.0.1", "port", server.getPort(), "user",
							MultisignServer.DEFAULT_USER, "password", MultisignServer.DEFAULT_PASSWORD, "cafilename",
							caFile.toString()));
			factorySigner.authenticate();
			SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
					() -> factorySigner.sign(digestInfo));
			assertTrue(refused.getCause() instanceof LicenseException, String.valueOf(refused.getCause()));
			factorySigner.dispose();

			IDevice device = DeviceTools.toDevice(MultisignDeviceProvider.class, null);
			MultisignSigner signer = new MultisignSigner(device, "127.0.0.1", server.getPort(),
					MultisignServer.DEFAULT_USER, Secret.hide(MultisignServer.DEFAULT_PASSWORD.toCharArray()),
					caFile.toString());
			signer.authenticate();
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data), signer.sign(digestInfo));
			assertTrue(cms.getSignerInfos().getSigners().iterator().next()
					.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getSignerCertificate())));
			signer.dispose();

			MultisignSigner wrong = new MultisignSigner(device, "127.0.0.1", server.getPort(),
					MultisignServer.DEFAULT_USER, Secret.hide("wrong".toCharArray()), caFile.toString());
			assertThrows(AuthenticationFailed.class, wrong::authenticate);
		} finally {
			builder.shutdown();
			server.stop();
		}
	}
}
