package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small tool window standing in for a wizard while the user works in the application window
 * (e.g. draws a signature field): title, description and the wizard buttons, driven by an
 * {@link IAdapter}.
 */
public class MiniWizardWindow {

	/**
	 * What the window shows and what its buttons do.
	 */
	public interface IAdapter {

		public void backPressed(MiniWizardWindow miniWizard);

		public void cancelPressed(MiniWizardWindow miniWizard);

		public void closed(MiniWizardWindow miniWizard);

		public void finishPressed(MiniWizardWindow miniWizard);

		public String getDescription();

		public String getTitle();

		public boolean isBackButtonEnabled();

		public boolean isFinishButtonEnabled();

		public boolean isNextButtonEnabled();

		public void nextPressed(MiniWizardWindow miniWizard);
	}

	/**
	 * An adapter for a page of a wizard that steps aside (is hidden) while the mini window is
	 * shown: the window shows the page's title and description; its buttons close the window.
	 */
	public static class CommonWizardIntermediateAdapter implements IAdapter {

		private final CommonWizardPage<?> page;

		public CommonWizardIntermediateAdapter(CommonWizardPage<?> page) {
			this.page = page;
		}

		@Override
		public void backPressed(MiniWizardWindow miniWizard) {
			// Each button only closes the window; the dispose listener then calls closed(), which
			// brings the wizard back.
			miniWizard.close();
		}

		@Override
		public void cancelPressed(MiniWizardWindow miniWizard) {
			miniWizard.close();
		}

		@Override
		public void closed(MiniWizardWindow miniWizard) {
			// the wizard comes back
			if (page.getShell() != null && !page.getShell().isDisposed()) {
				page.getShell().setVisible(true);
			}
		}

		@Override
		public void finishPressed(MiniWizardWindow miniWizard) {
			miniWizard.close();
		}

		@Override
		public String getDescription() {
			return page.getDescription();
		}

		public CommonWizardPage<?> getPage() {
			return page;
		}

		@Override
		public String getTitle() {
			return page.getTitle();
		}

		@Override
		public boolean isBackButtonEnabled() {
			return true;
		}

		@Override
		public boolean isFinishButtonEnabled() {
			// Finish is enabled from the page's completion, Next from canFlipToNextPage(). Both
			// are read once, when the window opens.
			return page.isPageComplete();
		}

		@Override
		public boolean isNextButtonEnabled() {
			return page.canFlipToNextPage();
		}

		@Override
		public void nextPressed(MiniWizardWindow miniWizard) {
			miniWizard.close();
		}
	}

	private final IAdapter adapter;

	private Shell shell;

	public MiniWizardWindow(IAdapter adapter) {
		this.adapter = adapter;
	}

	protected Button button(String label, boolean enabled, Runnable action) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(label);
		button.setEnabled(enabled);
		// The action runs on each selection.
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	public void close() {
		// Closing twice, or closing before open(), does nothing.
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	public IAdapter getAdapter() {
		return adapter;
	}

	public boolean isOpen() {
		return shell != null && !shell.isDisposed();
	}

	/**
	 * Show the window (not modal) beside the active window; the (modal) wizard of a
	 * {@link CommonWizardIntermediateAdapter} steps aside until the window closes.
	 */
	public void open() {
		// The current display is used on the UI thread; otherwise the default display.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell parent = display.getActiveShell();
		if (adapter instanceof CommonWizardIntermediateAdapter
				&& ((CommonWizardIntermediateAdapter) adapter).getPage().getShell() != null) {
			Shell wizardShell = ((CommonWizardIntermediateAdapter) adapter).getPage().getShell();
			// The wizard shell is hidden, and the window is parented to the wizard's own parent,
			// because a hidden parent would hide it too.
			wizardShell.setVisible(false);
			// This cast assumes the wizard shell's parent is a Shell or null. With null, the
			// window becomes a top level shell of the display.
			parent = (Shell) wizardShell.getParent();
		}
		// With no active shell, the window is a top level shell of the display.
		shell = parent == null ? new Shell(display, SWT.TOOL | SWT.TITLE | SWT.ON_TOP | SWT.CLOSE) : new Shell(parent,
				SWT.TOOL | SWT.TITLE | SWT.ON_TOP | SWT.CLOSE);
		shell.setText(adapter.getTitle() == null ? "" : adapter.getTitle()); //$NON-NLS-1$
		// Four equal columns hold the four buttons; the description spans all of them.
		shell.setLayout(new GridLayout(4, true));
		Label description = new Label(shell, SWT.WRAP);
		description.setText(adapter.getDescription() == null ? "" : adapter.getDescription()); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		// The width hint gives the wrapping label a width to wrap at; without it, pack() would lay
		// the text out on one line.
		data.widthHint = 320;
		description.setLayoutData(data);
		// Button states are read once here and are not updated while the window is open.
		button(IDialogConstants.BACK_LABEL, adapter.isBackButtonEnabled(), () -> adapter.backPressed(this));
		button(IDialogConstants.NEXT_LABEL, adapter.isNextButtonEnabled(), () -> adapter.nextPressed(this));
		button(IDialogConstants.FINISH_LABEL, adapter.isFinishButtonEnabled(), () -> adapter.finishPressed(this));
		button(IDialogConstants.CANCEL_LABEL, true, () -> adapter.cancelPressed(this));
		// This runs on every dispose: a button, the close box, or the parent being disposed.
		shell.addListener(SWT.Dispose, e -> adapter.closed(this));
		shell.pack();
		if (parent != null) {
			// The window sits 20 px inside the parent's right edge and 60 px below its top. For
			// example, a parent at x=100 and 800 wide with a 300 wide window gives x=580.
			shell.setLocation(parent.getBounds().x + parent.getBounds().width - shell.getSize().x - 20,
					parent.getBounds().y + 60);
		}
		shell.open();
	}
}
