/*
 * Builds an instrument registry from the test class loader, installs it globally with a
 * preferences file in the temporary directory, installs the factories and looks up the activity
 * handler factory for the HTTP interaction tag. It then creates the preferences page on a shell,
 * ticks the page's first button and checks that performOk writes the system browser flag into that
 * factory's preferences. The finally block disposes the shell and puts the previous registry back.
 */
package de.obvara.security.device.gears.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.extension.runtime.FactoryExtensions;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Gears activity handler preferences page finds the factory the instruments declare for the
 * HTTP interaction tag, opens and stores the system browser setting in that factory's node.
 */
class GearsActivityHandlerPreferencesPageTest {

	@Test
	void pageStoresInTheDeclaredFactory(@TempDir Path dir) throws Exception {
		// The global registry is replaced below, so the previous one is kept to restore in
		// finally.
		InstrumentRegistry previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		// The stored flag goes to a file in the temporary directory, where the factory's
		// preferences read it back.
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		Shell shell = new Shell(Display.getDefault());
		try {
			try {
				FactoryExtensions.installFactories(registry);
			} catch (Exception e) {
				// factories of other parts that do not load here
			}
			// The lookup by interface and tag must give the factory the instruments declare, not
			// one made here.
			CommonFactory<?> factory = (CommonFactory<?>) FactoryTools.lookupFactoryFor(IActivityHandler.class,
					Arrays.asList(RequestHttpInteraction.TAG));
			assertTrue(factory instanceof GearsActivityHandlerFactory, String.valueOf(factory));
			CommonPropertiesPage.Adapter page = new GearsActivityHandlerPreferencesPage().getPreferencePage();
			page.createControl(shell);
			page.setVisible(true);
			((Button) ((Composite) page.getControl()).getChildren()[0]).setSelection(true);
			// performOk must succeed before the flag can be read back from the factory's
			// preferences.
			assertTrue(page.performOk());
			assertTrue(factory.getPreferences().getBoolean(GearsActivityHandlerFactory.PREF_USESYSTEMBROWSER));
		} finally {
			shell.dispose();
			InstrumentRegistry.set(previous);
		}
	}
}
