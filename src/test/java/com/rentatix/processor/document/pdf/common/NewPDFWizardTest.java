/*
 * Opens the New PDF wizard through WizardTools with pageCount 2, under an SWT toolkit installed
 * for the test. Two display timers act as the user: one presses an enabled Finish button after one
 * second, and one closes every shell after ten seconds. The wizard's result must be a document
 * with two pages. The previous Toolkit is restored in finally.
 */
package com.rentatix.processor.document.pdf.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.ui.swt.SWTToolkit;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The New PDF wizard opens with its two pages, and Finish makes a PDF with the pages asked
 * for.
 */
class NewPDFWizardTest {

	@Test
	void finishMakesAPDF() throws Exception {
		// Without a display the test is skipped, not failed.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Display display = Display.getDefault();
		Toolkit saved = Toolkit.get();
		Toolkit.set(new SWTToolkit(display));
		try {
			// the user presses Finish once the dialog is up
			display.timerExec(1000, () -> {
				for (Shell shell : display.getShells()) {
					Button finish = finishButton(shell);
					if (finish != null && finish.isEnabled()) {
						finish.notifyListeners(SWT.Selection, new Event());
					}
				}
			});
			// A fallback: any shell still open after ten seconds is closed so the wizard call can
			// come back and the test ends.
			display.timerExec(10000, () -> {
				for (Shell shell : display.getShells()) {
					shell.close();
				}
			});
			// The wizard is found by the factory class name and gets the page count and a silent
			// flag as args.
			Object result = WizardTools.processWizardFactoryId(PDFCreatorWizardFactory.class.getName(),
					Args.createNamed("pageCount", 2, "silent", Boolean.TRUE)); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(result instanceof IDocument, String.valueOf(result));
			assertEquals(2, ((PDDocument) ((IDocument) result).getImpl()).getPageTree().getCount());
		} finally {
			Toolkit.set(saved);
		}
	}

	/**
	 * Depth-first search of the widget tree. JFace dialog buttons carry their button id as widget
	 * data, so the Finish button is the Button whose data equals FINISH_ID.
	 */
	private static Button finishButton(Control control) {
		if (control instanceof Button && Integer.valueOf(IDialogConstants.FINISH_ID).equals(control.getData())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = finishButton(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
