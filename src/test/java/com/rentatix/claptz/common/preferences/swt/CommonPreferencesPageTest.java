/*
 * Builds a preferences page bound to a node of a file-backed store and puts two values through the
 * page. After the commit it reads them back through a second factory on the same file, so the
 * commit must reach the file and not only memory.
 */
package com.rentatix.claptz.common.preferences.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A preferences page stores its values on commit: they can be read back from the store.
 */
class CommonPreferencesPageTest {

	@Test
	void commitStoresPreferencesForReal(@TempDir Path dir) {
		File file = dir.resolve("preferences.xml").toFile();
		IPreferences node = new PreferencesFactory(file).getMain().node("test.page");
		CommonPreferencesPage page = new CommonPreferencesPage("Test") {
			@Override
			protected de.obvara.tools.preferences.IPreferencesSupport getPreferencesSupport() {
				return () -> node;
			}
		};
		page.getPreferences().put("checkOnStartup", true);
		page.getPreferences().put("server", "https://127.0.0.1/update");
		assertTrue(page.pageCommit());

		// A new factory on the same file sees only what the commit wrote. The defaults false and
		// null make a value that was never stored fail the asserts.
		IPreferences reread = new PreferencesFactory(file).getMain().node("test.page");
		assertTrue(reread.getBoolean("checkOnStartup", false));
		assertEquals("https://127.0.0.1/update", reread.get("server", null));
	}

}
