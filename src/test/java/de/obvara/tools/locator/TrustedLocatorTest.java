/*
 * Shows that TrustedLocator keeps the bytes it first read: rewriting the underlying file does not
 * change what it returns. ensureEqual throws IOException for a locator with different content but
 * accepts one with the same bytes under another name.
 */
package de.obvara.tools.locator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.locator.trusted.TrustedLocator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrustedLocatorTest {

	@TempDir
	Path dir;

	@Test
	void keepsTheContentFirstReadAndDetectsChanges() throws IOException {
		File file = dir.resolve("doc.txt").toFile();
		FileLocator fileLocator = new FileLocator(file);
		try (OutputStream os = fileLocator.getOutputStream()) {
			os.write("signed".getBytes(StandardCharsets.UTF_8));
		}
		TrustedLocator trusted = new TrustedLocator(fileLocator);
		byte[] seen = LocatorTools.getBytes(trusted);
		// The file changes only after the first read, and that read fixed the content the trusted
		// locator returns.
		Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(seen, LocatorTools.getBytes(trusted));
		assertThrows(IOException.class, () -> trusted.ensureEqual(new FileLocator(file)));
		trusted.ensureEqual(new ByteArrayLocator("signed".getBytes(StandardCharsets.UTF_8), "copy.txt"));
	}
}
