/*
 * Opens the validation details for a state: the state is first wrapped into a node tree, then a
 * modal StateDialog is built and opened inside syncExec on the display's UI thread. The typed
 * overloads only forward to the IValidationState one.
 */
package com.rentatix.security.app.validation;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateDialog;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IValidationState;

import org.eclipse.swt.widgets.Display;

/**
 * Shows validation results to the user.
 */
public class ValidationTools {

	/**
	 * Open the validation details of <code>state</code> (on the UI thread; without a display
	 * nothing is shown).
	 */
	public static void showState(final IValidationState state) {
		if (state == null) {
			return;
		}
		// The node tree is built on the calling thread, before the display is checked.
		final IStateNode node = StateNodeTools.createNode(state);
		// getCurrent is non-null only on a UI thread; other threads fall back to the default
		// display.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (display == null || display.isDisposed()) {
			return;
		}
		// syncExec runs the block on the UI thread and waits for it; as the dialog is modal and
		// blocks on open, this call returns only after the user closes it.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				StateDialog dialog = new StateDialog(SWTStageTools.getParentShellOrDefault(), node, true);
				dialog.setTitle(PACKAGE.Messages.getString("ValidationTools.TitleState")); //$NON-NLS-1$
				dialog.open();
			}
		});
	}

	/**
	 * The cast selects the IValidationState overload; without it the call would pick this same
	 * method and recurse forever.
	 */
	public static void showState(IVSCertificate state) {
		showState((IValidationState) state);
	}

	public static void showState(IVSSignedDocument state) {
		showState((IValidationState) state);
	}

	private ValidationTools() {
	}
}
