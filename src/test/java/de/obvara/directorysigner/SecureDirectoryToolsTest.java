/*
 * Builds a CA, a sealer certificate issued by it and a self-signed foreign certificate, seals two
 * identical trees, and validates both against the CA. A file is then changed inside the tree that
 * validated. The signer is a proxy that applies raw RSA to whatever bytes sign receives, so
 * SecureDirectoryTools must hand it a DigestInfo that is already encoded.
 */
package de.obvara.directorysigner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Outside a stage, a directory sealed by a key of the trusted CA validates; resealed by a
 * foreign key its signer is reported unknown; a file changed after sealing is invalid.
 */
class SecureDirectoryToolsTest {

	@TempDir
	Path dir;

	@Test
	void sealedDirectoryTrust() throws Exception {
		KeyPair caKeys = TestKeys.rsa();
		X509Certificate ca = TestKeys.certificate("CN=Sealing CA", caKeys.getPublic(), "CN=Sealing CA", caKeys.getPrivate(), 1,
				true);
		KeyPair sealerKeys = TestKeys.rsa();
		X509Certificate sealer = TestKeys.certificate("CN=Sealer", sealerKeys.getPublic(), "CN=Sealing CA",
				caKeys.getPrivate(), 2, false);
		KeyPair foreignKeys = TestKeys.rsa();
		X509Certificate foreign = TestKeys.selfSigned("CN=Foreign", foreignKeys);

		File sealed = directory("sealed");
		// The path is passed leaf first, followed by the CA.
		SecureDirectoryTools.sealDirectory(sealed, signer(sealerKeys, sealer, ca));
		assertTrue(SecureDirectoryTools.validateDirectory(sealed, ca).isValid());

		File resealed = directory("resealed");
		SecureDirectoryTools.sealDirectory(resealed, signer(foreignKeys, foreign));
		IVSSecureDirectory state = SecureDirectoryTools.validateDirectory(resealed, ca);
		// The foreign signature gives state 2, and its text names the unknown signer rather than a
		// bad signature.
		assertEquals(2, state.getState());
		assertTrue(SecureDirectoryTools.toString(state).contains("StandardDirectoryValidator.UnknownDirectorySigner"),
				SecureDirectoryTools.toString(state));

		// The file keeps its name but gets new content, so only its signature check fails.
		Files.writeString(sealed.toPath().resolve("lib/core.txt"), "patched");
		state = SecureDirectoryTools.validateDirectory(sealed, ca);
		assertTrue(state.isInvalid());
		assertTrue(SecureDirectoryTools.toString(state).contains("core.txt: StandardDirectoryValidator.NoValidSignature"),
				SecureDirectoryTools.toString(state));
	}

	private File directory(String name) throws Exception {
		// Creates name/lib with its parents; the returned root holds lib/core.txt and run.sh.
		Path root = Files.createDirectories(dir.resolve(name + "/lib"));
		Files.writeString(root.resolve("core.txt"), "library");
		Files.writeString(root.getParent().resolve("run.sh"), "main");
		return root.getParent().toFile();
	}

	/** The key as a digest signer: raw RSA over the DigestInfo, as a keystore signer signs past its licence check. */
	private static ISigner signer(KeyPair keys, X509Certificate... path) {
		// Wraps each JDK certificate in the order given.
		IX509PublicKeyCertificate[] certificates = new IX509PublicKeyCertificate[path.length];
		for (int i = 0; i < path.length; i++) {
			certificates[i] = CertificateTools.wrapJDKCert(path[i]);
		}
		return (ISigner) Proxy.newProxyInstance(SecureDirectoryToolsTest.class.getClassLoader(), new Class[] { ISigner.class },
				(proxy, method, args) -> {
					// Methods are matched by name only; any other ISigner method returns null.
					switch (method.getName()) {
					case "getCertificatePath":
						return certificates;
					case "getHashAlgorithmName":
						return "SHA256";
					case "sign":
						// NONEwithRSA pads and signs the input as it is, without hashing it, so
						// the input must already be a DigestInfo.
						Signature rsa = Signature.getInstance("NONEwithRSA");
						rsa.initSign(keys.getPrivate());
						rsa.update((byte[]) args[0]);
						return rsa.sign();
					default:
						return null;
					}
				});
	}
}
