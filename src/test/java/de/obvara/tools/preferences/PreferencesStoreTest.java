/*
 * Stores preferences in an XML file through PreferencesFactory and reads them back through a fresh
 * factory on the same file. The first test checks that a value put on the node overrides one put
 * through restrict("DEFAULT"). It also checks that a secret is written without its plain text but
 * still read back after reload. The second test switches the global FileEnvironment between two
 * profile directories under the temp dir. It restores the previous environment in finally, so
 * later tests see the global setting unchanged.
 */
package de.obvara.tools.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesStoreTest {

	@TempDir
	Path dir;

	@Test
	void storedValuesWinOverDefaultsAndSurviveReload() throws Exception {
		File file = dir.resolve("prefs.xml").toFile();
		IPreferences node = new PreferencesFactory(file).getRoot().node("de.obvara.prefs.test");
		// Nothing is stored yet, so get falls back to the value written through the DEFAULT
		// restriction.
		node.restrict("DEFAULT").put("zoom", "100");
		assertEquals("100", node.get("zoom"));
		// A stored value for the same key takes precedence over the default, and after reload get
		// returns 150, not 100.
		node.put("zoom", "150");
		PreferencesTools.putSecret(node, "password", Secret.hide("geheim".toCharArray()));
		node.flush();
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The secret must reach the file in hidden form, never as its plain text.
		assertFalse(stored.contains("geheim"));
		IPreferences reloaded = new PreferencesFactory(file).getRoot().node("de.obvara.prefs.test");
		assertEquals("150", reloaded.get("zoom"));
		assertEquals("geheim", PreferencesTools.getSecret(reloaded, "password", null).getString());
		assertTrue(stored.contains("de.obvara.prefs.test"));
	}

	@Test
	void secretIsReadInItsOwnProfileOnly() throws Exception {
		FileEnvironment previous = FileEnvironment.get();
		try {
			FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.resolve("alice").toFile()));
			IPreferences node = new PreferencesFactory(dir.resolve("prefs.xml").toFile()).getRoot().node("test");
			PreferencesTools.putSecret(node, "password", Secret.hide("geheim".toCharArray()));
			assertEquals("geheim", PreferencesTools.getSecret(node, "password", null).getString());
			// a value stored by the earlier version is still read
			node.put("earlier", "{aes}8WHdABm23BVMG8r6CUGEUflzeTFBBBOtlJq9QfZfJYZ0kWoq6w==");
			assertEquals("geheim123", PreferencesTools.getSecret(node, "earlier", null).getString());
			FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.resolve("bob").toFile()));
			// After switching to another profile directory, the same entry no longer reads and the
			// given null default is returned, so a secret is readable only in the profile that
			// stored it.
			assertNull(PreferencesTools.getSecret(node, "password", null));
		} finally {
			FileEnvironment.set(previous);
		}
	}
}
