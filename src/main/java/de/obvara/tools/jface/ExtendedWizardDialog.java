package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog that commits an {@link ExtendedWizardPage} before leaving it forward (next
 * or finish); a page refusing the commit stays. On the pages of a nested {@link ExtendedWizard}
 * the dialog keeps to the top wizard, which finishes and cancels its nested ones.
 */
public class ExtendedWizardDialog extends WizardDialog {

	public ExtendedWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	/**
	 * True when the current page is not an ExtendedWizardPage, or when it accepts its commit.
	 */
	protected boolean commitCurrentPage() {
		IWizardPage page = getCurrentPage();
		if (page instanceof ExtendedWizardPage) {
			return ((ExtendedWizardPage) page).performCommit();
		}
		return true;
	}

	/**
	 * Presses "Back" as the user would (the page is left without a commit).
	 */
	public void doBackPressed() {
		backPressed();
	}

	/**
	 * Presses "Finish" as the user would.
	 */
	public void doFinishPressed() {
		finishPressed();
	}

	/**
	 * Presses "Next" as the user would.
	 */
	public void doNextPressed() {
		nextPressed();
	}

	@Override
	protected void finishPressed() {
		// A refused commit keeps the dialog on the page and leaves the wizard unfinished.
		if (!commitCurrentPage()) {
			return;
		}
		super.finishPressed();
	}

	@Override
	public void showPage(IWizardPage page) {
		// a page built before it is shown (a nested wizard's) gets the room of one built now
		updateSize(page);
		super.showPage(page);
	}

	@Override
	protected void setWizard(IWizard newWizard) {
		// A nested ExtendedWizard never becomes the dialog's wizard, so the top wizard keeps
		// control of finish and cancel.
		if (!(newWizard instanceof ExtendedWizard) || ((ExtendedWizard) newWizard).getParentWizard() == null) {
			super.setWizard(newWizard);
		}
	}

	@Override
	protected void nextPressed() {
		// Commit before moving forward. Going back does not commit.
		if (!commitCurrentPage()) {
			return;
		}
		super.nextPressed();
	}
}
