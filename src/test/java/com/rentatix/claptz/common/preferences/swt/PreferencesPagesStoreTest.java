/*
 * Drives real preferences pages through their JFace adapters on a shell and checks what they
 * store. The first test swaps the global preferences factory and file environment for ones on a
 * temporary directory, and the finally block puts them back. It edits the SMTP and update pages,
 * presses OK on each, and reads the file with a fresh factory. The second test sets a tagger on a
 * service, checks that the detector combo shows it, changes it, and checks that a new page on the
 * same service shows the change. The helpers build a page's controls and collect widgets by type.
 */
package com.rentatix.claptz.common.preferences.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.mail.smtp.SmtpPreferencesPage;

import de.obvara.app.update.ui.swt.UpdatePreferencesPage;
import de.obvara.service.cosima.CosimaService;
import de.obvara.service.cosima.ui.CosimaServiceTagsPage;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.mail.smtp.SmtpEnvironment;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Two preferences pages of different packages (SMTP, update check) shown in their
 * JFace adapter; OK writes the values typed into the preferences file, where a new store reads
 * them back. The pipeline's tagger page shows the detector chosen before.
 */
class PreferencesPagesStoreTest {

	@Test
	void pagesCommitToThePreferencesFile(@TempDir Path dir) {
		File file = dir.resolve("preferences.xml").toFile();
		// The previous globals are kept so the finally block can restore them for the tests that
		// run after this one.
		IPreferencesFactory savedFactory = PreferencesFactory.get();
		FileEnvironment savedFiles = FileEnvironment.get();
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(),
				dir.toFile()));
		PreferencesFactory.set(new PreferencesFactory(file));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			CommonPropertiesPage.Adapter smtp = show(new SmtpPreferencesPage(), shell);
			List<Text> texts = controls(smtp.getControl(), Text.class);
			// Fields are picked by their position in the widget tree. The later asserts read the
			// first Text back as host and the second as port.
			texts.get(0).setText("127.0.0.1");
			texts.get(1).setText("2525");
			assertTrue(smtp.performOk());

			CommonPropertiesPage.Adapter update = show(new UpdatePreferencesPage(), shell);
			Button check = controls(update.getControl(), Button.class).stream()
					.filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			// The check box must start ticked, so unticking it is a real change for OK to store.
			assertTrue(check.getSelection());
			check.setSelection(false);
			assertTrue(update.performOk());

			PreferencesFactory reread = new PreferencesFactory(file);
			assertEquals("127.0.0.1", reread.getRoot().node(SmtpEnvironment.PREFERENCES_NAME)
					.get("host", null));
			assertEquals("2525", reread.getRoot().node(SmtpEnvironment.PREFERENCES_NAME)
					.get("port", null));
			// The default is true, so only a stored false passes.
			assertFalse(reread.getMain().node("update").getBoolean("checkOnStartup", true));
		} finally {
			shell.dispose();
			PreferencesFactory.set(savedFactory);
			FileEnvironment.set(savedFiles);
		}
	}

	@Test
	void pipelineTaggerPageShowsTheStoredDetector() {
		Shell shell = new Shell(Display.getDefault());
		try {
			CosimaService service = new CosimaService();
			service.setTagger("com.rentatix.pdf.processor.tagdetector.PDFContentTagDetectorFactory");
			service.setTaggerSyntax("separated");
			CosimaServiceTagsPage page = new CosimaServiceTagsPage();
			page.setSettingsContext(new SettingsContext(service, "cosima"));
			CommonPropertiesPage.Adapter tags = show(page, shell);
			Combo detector = controls(tags.getControl(), Combo.class).get(0);
			// The tagger stored on the service must be preselected in the detector combo when the
			// page opens.
			assertEquals(2, detector.getSelectionIndex());
			detector.select(4); // the XML detector, which has no syntax
			assertTrue(tags.performOk());

			// A fresh page on the same service has to read the choice back from the service, not
			// from the old page's widgets.
			page = new CosimaServiceTagsPage();
			page.setSettingsContext(new SettingsContext(service, "cosima"));
			assertEquals(4, controls(show(page, shell).getControl(), Combo.class).get(0).getSelectionIndex());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Creates the page's controls under the shell and makes them visible; the returned adapter is
	 * the object that performOk is later called on.
	 */
	private static CommonPropertiesPage.Adapter show(CommonPropertiesPage<?> page, Shell shell) {
		CommonPropertiesPage.Adapter adapter = page.getPreferencePage();
		adapter.createControl(shell);
		adapter.setVisible(true);
		return adapter;
	}

	/**
	 * Depth-first walk that collects the control itself and then every descendant of the given
	 * type, in tree order. Index 0 is therefore the first such widget met from the top.
	 */
	private static <C extends Control> List<C> controls(Control control, Class<C> type) {
		List<C> result = new ArrayList<>();
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(controls(child, type));
			}
		}
		return result;
	}
}
