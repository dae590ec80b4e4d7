/*
 * Loads a fresh InstrumentRegistry from the test class path and makes it the global registry. For
 * each macro element it asks PropertiesTools for the element's properties pages, compares the
 * sorted names of those starting with "Macro", and builds each page's control on a shell. The
 * finally block disposes the shell and restores the previous registry, so later tests see the old
 * one.
 */
package de.obvara.tools.macro.ui.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.tools.macro.MacroAssign;
import de.obvara.tools.macro.MacroBlock;
import de.obvara.tools.macro.MacroCondition;
import de.obvara.tools.macro.MacroLoop;
import de.obvara.tools.macro.MacroReturn;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The macro editor pages are declared as properties pages, so each macro element
 * gets its pages, and they open on it.
 */
class MacroPagesDeclaredTest {

	@Test
	void eachMacroElementOpensItsPages() throws Exception {
		InstrumentRegistry previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		Shell shell = new Shell(Display.getDefault());
		try {
			Object[][] expected = { { new MacroBlock(), "MacroBlockPage" }, { new MacroCondition(), "MacroConditionPage" },
					{ new MacroLoop(), "MacroLoopPage" }, { new MacroReturn(), "MacroReturnPage" },
					{ new MacroAssign(), "MacroAssignDetailPage,MacroAssignFunctorPage" } };
			for (Object[] entry : expected) {
				List<CommonPropertiesPage<?>> pages = PropertiesTools
						.createPropertiesPages(new SettingsContext(entry[0], "macro"));
				// Pages whose simple names don't start with "Macro" are left out of the
				// comparison.
				assertEquals(entry[1], pages.stream().map(p -> p.getClass().getSimpleName())
						.filter(n -> n.startsWith("Macro")).sorted().collect(Collectors.joining(",")));
				for (CommonPropertiesPage<?> page : pages) {
					CommonPropertiesPage.Adapter adapter = page.getPreferencePage();
					adapter.createControl(shell);
					adapter.setVisible(true);
					// The failure message names any page that built no control.
					assertNotNull(adapter.getControl(), page.getClass().getName());
				}
			}
		} finally {
			shell.dispose();
			InstrumentRegistry.set(previous);
		}
	}
}
