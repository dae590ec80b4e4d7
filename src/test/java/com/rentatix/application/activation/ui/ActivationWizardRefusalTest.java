/*
 * Drives the activation wizard through a real SWT dialog against a local activation server that
 * refuses. The preferences are redirected to a temporary file and aimed at that server, and the
 * wizard is created by its factory id and started. The dialog is opened without blocking so the
 * test can press Next and Finish itself, using the helper first to find the control to fill on
 * each page. The test expects the wizard's error page, the invalid-key message and one refusal
 * counted by the server.
 */
package com.rentatix.application.activation.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.activation.ActivationEnvironment;
import com.rentatix.application.activation.ActivationOnlineProcessor;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.tools.functor.Args;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.file.Path;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.activation.ActivationServer;

/**
 * In the activation wizard, the user chooses online activation, enters a product key and finishes;
 * the service refuses and the wizard shows its error page with the refusal.
 */
class ActivationWizardRefusalTest {

	/**
	 * Searches depth first from control and returns the first control of the given type whose
	 * style has every bit of style set. Because SWT.NONE is zero, passing it matches the first
	 * control of the type whatever its style. Returns null when nothing matches, and the callers
	 * dereference the result directly.
	 */
	private static <T extends Control> T first(Control control, Class<T> type, int style) {
		if (type.isInstance(control) && (control.getStyle() & style) == style) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = first(child, type, style);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void refusalShowsTheErrorPage(@TempDir Path dir) throws Exception {
		ActivationServer server = ActivationServer.start(0);
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		ActivationEnvironment.get().getPreferences().put(ActivationOnlineProcessor.ARG_SERVICEADDRESS, server.getUrl());
		Shell shell = new Shell(Display.getDefault());
		try {
			ActivationWizard wizard = (ActivationWizard) WizardTools.createWizard(ActivationWizardFactory.ID, Args.create());
			wizard.basicStart();
			// as the wizard opens itself: a progress part without a stop button
			ExtendedWizardDialog dialog = new ExtendedWizardDialog(shell, wizard) {
				@Override
				protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
					return new ProgressMonitorPart(composite, layout, false);
				}
			};
			// Without blocking, open returns at once, so this thread can press the buttons itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.doNextPressed();
			// On the page reached by the first Next, the first radio button is selected, which is
			// the online choice the wizard then follows.
			first(dialog.getCurrentPage().getControl(), Button.class, SWT.RADIO).setSelection(true);
			dialog.doNextPressed();
			// With SWT.NONE any Text matches, so the key goes into the first text field of the
			// page.
			first(dialog.getCurrentPage().getControl(), Text.class, SWT.NONE).setText("ABCDEF123456GHIJ78");
			dialog.doNextPressed();
			dialog.doFinishPressed();
			assertTrue(dialog.getCurrentPage() instanceof ActivationErrorPage, String.valueOf(dialog.getCurrentPage()));
			assertEquals("ActivationProtocolOnlineWizard.ErrorProductKeyInvalid", wizard.getErrorPageText());
			assertEquals(1, server.getRefusals());
		} finally {
			// Disposing the parent shell also disposes the dialog opened on it, and the server is
			// stopped even when an assertion fails.
			shell.dispose();
			server.stop();
		}
	}

}
