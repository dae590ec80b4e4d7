package de.obvara.security.device.pkcs11.signing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Iterator;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signs through the PKCS#11 device on a SoftHSM2 token: the signature verifies against the
 * token's certificate and a wrong PIN is refused.
 */
class PKCS11SignerSoftHSMTest {

	interface LibC extends Library {
		int setenv(String name, String value, int overwrite);
	}

	static final String[] LIBS = { "/usr/lib/softhsm/libsofthsm2.so",
			"/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so",
			"/usr/lib/aarch64-linux-gnu/softhsm/libsofthsm2.so" };

	@TempDir
	Path dir;

	@Test
	void signsOnSoftHSMToken() throws Exception {
		String lib = null;
		for (String candidate : LIBS) {
			if (new File(candidate).isFile()) {
				lib = candidate;
			}
		}
		assumeTrue(lib != null && new File("/usr/bin/softhsm2-util").canExecute(),
				"softhsm2 not installed");
		assumeTrue(ModuleLayer.boot().findModule("jdk.crypto.cryptoki")
				.map(m -> m.isExported("sun.security.pkcs11.wrapper", getClass().getModule()))
				.orElse(false), "the PKCS#11 wrapper needs the JDK's sun.security.pkcs11.wrapper");
		Path conf = dir.resolve("softhsm2.conf");
		Files.createDirectories(dir.resolve("tokens"));
		Files.writeString(conf, "directories.tokendir = " + dir.resolve("tokens")
				+ "\nobjectstore.backend = file\nlog.level = ERROR\n");
		// the module reads its configuration from the environment of this process
		Native.load("c", LibC.class).setenv("SOFTHSM2_CONF", conf.toString(), 1);
		softhsm(conf, "--init-token", "--free", "--label", "obvara", "--so-pin", "4711", "--pin",
				"123456");
		KeyPair keyPair = TestKeys.rsa();
		Path keyFile = dir.resolve("key.pem");
		Files.writeString(keyFile, "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n");
		softhsm(conf, "--import", keyFile.toString(), "--token", "obvara", "--label", "signer",
				"--id", "01", "--pin", "123456");
		X509Certificate certificate = TestKeys.selfSigned("CN=Token Signer,O=Example,C=DE", keyPair);

		PKCS11ModuleRegistry.get().registerModule(new ModuleDescriptor("softhsm", lib));
		PKCS11DeviceProvider provider = new PKCS11DeviceProvider();
		PKCS11Device device = null;
		for (Iterator<PKCS11Device> it = provider.listDevices(null); it.hasNext();) {
			PKCS11Device candidate = it.next();
			PKCS11Token token = candidate.getSlot().getToken();
			if (token != null && token.isInitialized() && "obvara".equals(token.getTokenLabel())) {
				device = candidate;
			}
		}
		assertNotNull(device);
		PKCS11Session session = device.getSlot().getToken().openRWSession();
		session.loginUser(new ConstantPasswordProvider(Secret.hide("123456".toCharArray())));
		session.storeCertificate(CertificateTools.createCertificate(certificate), "signer");
		session.logout();
		session.close();

		PKCS11Signer wrong = new PKCS11Signer(device, null);
		wrong.setAuthenticationPin(Secret.hide("000000".toCharArray()));
		assertThrows(AuthenticationFailed.class, wrong::authenticate);

		PKCS11Signer signer = new PKCS11Signer(device, null);
		signer.setAuthenticationPin(Secret.hide("123456".toCharArray()));
		signer.authenticate();
		byte[] data = "document".getBytes(StandardCharsets.UTF_8);
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
		byte[] signature = signer.sign(digestInfo);
		signer.deauthenticate();

		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(data);
		assertTrue(verifier.verify(signature));
	}

	private static void softhsm(Path conf, String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "softhsm2-util";
		System.arraycopy(args, 0, command, 1, args.length);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("SOFTHSM2_CONF", conf.toString());
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException("softhsm2-util failed: " + output);
		}
	}
}
