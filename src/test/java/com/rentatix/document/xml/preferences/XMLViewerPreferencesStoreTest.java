/*
 * Points the global file environment and preferences factory at a temporary preferences file. It
 * then builds the XML viewer's preference page in a throwaway shell, ticks the third check box and
 * presses OK. A second factory is created on the same file, as a restart would do, and the viewer
 * factory must read `args/closingTags/visible` back as true. Both globals are restored in
 * `finally`.
 */
package com.rentatix.document.xml.preferences;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.docproc.xml.common.XMLViewerFactory;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML viewer's preferences page opens on the viewer factory's node,
 * OK stores the choice in the preferences file, and after a restart the factory reads it back.
 */
class XMLViewerPreferencesStoreTest {

	@Test
	void closingTagsChoiceIsStoredAndReadBack(@TempDir Path dir) {
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		File file = dir.resolve("preferences.xml").toFile(); //$NON-NLS-1$
		IPreferencesFactory savedFactory = PreferencesFactory.get();
		FileEnvironment savedFiles = FileEnvironment.get();
		// All four directories point at the temporary folder, so nothing is written to a real
		// profile.
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(), dir.toFile()));
		PreferencesFactory.set(new PreferencesFactory(file));
		Shell shell = new Shell(Display.getDefault());
		try {
			CommonPropertiesPage.Adapter page = new XMLViewerPreferences().getPreferencePage();
			page.createControl(shell);
			page.setVisible(true);
			List<Button> checks = new ArrayList<>();
			collect(page.getControl(), checks);
			// Index 2 is the third check box in the depth-first order that `collect` produces;
			// reordering the page's controls would tick a different option.
			checks.get(2).setSelection(true); // show closing tags
			assertTrue(page.performOk());

			// a restart: a new store read from the file, a new factory
			PreferencesFactory.set(new PreferencesFactory(file));
			// The default is false, so this passes only if OK actually persisted the choice to the
			// file.
			assertTrue(new XMLViewerFactory().getPreferences().node("args").node("closingTags") //$NON-NLS-1$ //$NON-NLS-2$
					.getBoolean("visible", false)); //$NON-NLS-1$
		} finally {
			shell.dispose();
			// Restores the saved globals so later tests see the original preferences and file
			// environment.
			PreferencesFactory.set(savedFactory);
			FileEnvironment.set(savedFiles);
		}
	}

	/**
	 * Walks the control tree depth-first, parents before children, and collects only buttons with
	 * the `SWT.CHECK` style bit.
	 */
	private static void collect(Control control, List<Button> checks) {
		if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
			checks.add((Button) control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, checks);
			}
		}
	}
}
