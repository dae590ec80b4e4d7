/*
 * Checks that the database preferences page saves the main data source and its password. The test
 * points the file environment, preferences, bean container and profile directory at a temporary
 * directory, fills the page's text fields by position and saves. It then checks the data source
 * id, the stored secret and the written instrument descriptor, and, if a PostgreSQL server
 * answers, opens a live connection.
 */
package de.obvara.stage.database.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.stage.database.BasicDataSource;
import de.obvara.stage.database.DatabaseEnvironment;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database preferences page opens without a data source, and what it stores (the
 * main data source "jdbc/main" in the profile, its password as a secret) is what connects.
 */
class DatabasePreferencesPageTest {

	/**
	 * Collects Text widgets depth-first in child order, which the test relies on to find URL,
	 * driver, user and password at indexes 0 to 3.
	 */
	private static List<Text> texts(Control control, List<Text> result) {
		if (control instanceof Text) {
			result.add((Text) control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts(child, result);
			}
		}
		return result;
	}

	@Test
	void storesTheMainDataSource(@TempDir Path dir) throws Exception {
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(), dir.toFile()));
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		BeanContainer.set(new BeanContainer());
		BeanExtensions.setProfileDir(dir.toFile(), new InstrumentRegistry(), getClass().getClassLoader());
		// Constructed before the page opens, while no data source is declared yet.
		new DatabaseEnvironment();
		Shell shell = new Shell(Display.getDefault());
		try {
			CommonPropertiesPage.Adapter page = new DatabasePreferencesPage().getPreferencePage();
			page.createControl(shell);
			page.setVisible(true);
			List<Text> texts = texts(page.getControl(), new ArrayList<Text>());
			// Fields by position: URL, driver class, user and password.
			texts.get(0).setText("jdbc:postgresql://127.0.0.1:5432/security");
			texts.get(1).setText("org.postgresql.Driver");
			texts.get(2).setText("security");
			texts.get(3).setText("security");
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}

		BasicDataSource dataSource = (BasicDataSource) DatabaseEnvironment.get().getDataSource();
		assertEquals(DatabaseEnvironment.BINDING_NAME, dataSource.getId());
		// The password is read back as a secret from the security environment, not from the
		// descriptor.
		assertEquals("security", CryptoTools.getString(SecurityEnvironment.get().getSecret(
				"datasource/jdbc/main/security")));
		// The declaration is written to the descriptor in the user instrument directory and must
		// hold the bean id and the URL.
		String declaration = Files.readString(BeanExtensions.getUserInstrumentDir().toPath().resolve(
				InstrumentRegistry.DESCRIPTOR));
		assertTrue(declaration.contains("bean-id=\"jdbc/main\"") && declaration.contains(
				"url=\"jdbc:postgresql://127.0.0.1:5432/security\""), declaration);

		try (Connection c = dataSource.getConnection()) {
			assertTrue(c.isValid(5));
		} catch (SQLException e) {
			// Without a reachable server the test is skipped, not failed, after the stored values
			// have already been checked.
			Assumptions.assumeTrue(false, "no PostgreSQL: " + e.getMessage());
		}
	}
}
