/*
 * Runs the directory signer's Main in a separate JVM with a fresh PKCS12 keystore and a one-file
 * directory, and expects exit status 1, a licence refusal in the output and a directory that does
 * not validate. Also captures FileDigestTools output for a file holding "abc" and checks the two
 * digests it prints. Both tests share the per-test temporary directory, which the child process
 * also uses as its user home.
 */
package de.obvara.directorysigner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.directorysigner.util.FileDigestTools;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.security.TestKeys;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The directory signer run from its command line stops at the licence refusal, exits
 * with a non-zero status and leaves the directory unsealed; FileDigestTools prints the digests
 * of a file.
 */
class MainTest {

	@TempDir
	Path dir;

	@Test
	void unlicensedSealingIsRefused() throws Exception {
		KeyPair pair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Sealer", pair);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		// Alias "sealer" and password "secret" protect both the entry and the store; the same two
		// values are passed to Main below.
		keyStore.setKeyEntry("sealer", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { certificate });
		Path keyStoreFile = dir.resolve("sealer.p12");
		try (OutputStream out = new FileOutputStream(keyStoreFile.toFile())) {
			keyStore.store(out, "secret".toCharArray());
		}
		Path sealed = Files.createDirectory(dir.resolve("app"));
		Files.write(sealed.resolve("a.txt"), "abc".getBytes(StandardCharsets.UTF_8));

		// run as its own process, as the command line does: a failed sealing must end with a
		// non-zero exit status
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"), Main.class.getName(),
				sealed.toString(), keyStoreFile.toString(), "sealer", "secret").redirectErrorStream(true).start();
		// Reads all merged output until the child closes it, before waitFor, so the child cannot
		// block on a full pipe.
		String err = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		assertEquals(1, process.waitFor(), err);
		assertTrue(err.contains("LicenseException: not licensed"), err);
		// Validating against the sealer's own certificate still fails, because the refused run
		// sealed nothing.
		IVSSecureDirectory state = SecureDirectoryTools.validateDirectory(sealed.toFile(), certificate);
		assertFalse(state.isValid());
	}

	@Test
	void fileDigestToolsPrintsDigests() throws Exception {
		Path file = Files.write(dir.resolve("a.txt"), "abc".getBytes(StandardCharsets.UTF_8));
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so everything printed reaches the buffer before System.out is restored.
		System.setOut(new PrintStream(out, true));
		try {
			FileDigestTools.main(new String[] { file.toString() });
		} finally {
			System.setOut(saved);
		}
		String printed = out.toString(StandardCharsets.UTF_8.name()).toLowerCase();
		// These are the MD5 and SHA-1 digests of the three bytes "abc"; the output is lowercased
		// first so hex case does not matter.
		assertTrue(printed.contains("900150983cd24fb0d6963f7d28e17f72"), printed);
		assertTrue(printed.contains("a9993e364706816aba3e25717850c26c9cd0d89d"), printed);
		// Splitting on the marker yields one piece more than its number of matches, so exactly two
		// algorithm lines must appear.
		assertEquals(2, printed.split("algorithm oid: 1\\.").length - 1, printed);
	}
}
