package de.obvara.swt.dialog;

import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that will display and update a progress bar and the
 * corresponding activity on the screen.
 * 
 */
public class ProgressDialog extends Dialog implements IProgressMonitor {

	/**
	 * Interface that must be implemented and registered with the
	 * ProgressDialog in order to handle user cancelled.
	 * 
	 */
	public interface IProgressDialogListener {

		/**
		 * User cancelled
		 * 
		 */
		void cancel();

	}

	private final BaseProgressMonitor baseProgressMonitor = new BaseProgressMonitor();

	private Label activity;

	private ProgressBar progressBar;

	private Composite composite;

	private List listeners = new ArrayList();

	/**
	 * Create the progress dialog
	 * 
	 * @param parentShell
	 *            parent shell
	 */
	public ProgressDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		// Non-blocking, so begin returns at once and the caller keeps working while the dialog
		// shows progress.
		setBlockOnOpen(false);
	}

	/**
	 * Add a new cancel listener to the Progress Dialog.
	 * 
	 * @param listener
	 *            The listener to be informed on cancel.
	 */
	public void addListener(IProgressDialogListener listener) {
		listeners.add(listener);
	}

	public void begin(String message, float work) {
		// Opening first ensures the shell exists, because updateProgress skips work while there is
		// no shell.
		this.open();
		baseProgressMonitor.begin(message, work);
		updateProgress();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID) {
			// Cancel is disabled after one press so listeners are notified only once; the dialog
			// stays open until end is called.
			getButton(buttonId).setEnabled(false);
			cancel();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Notify all listeners registered with this progress dialog that the user
	 * has cancelled the task.
	 * 
	 */
	protected void cancel() {
		Iterator it = getListeners().iterator();
		while (it.hasNext()) {
			IProgressDialogListener listener = (IProgressDialogListener) it
					.next();
			listener.cancel();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);
		activity = new Label(composite, SWT.WRAP);
		activity.setText("     "); //$NON-NLS-1$
		GridData activityData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		activityData.heightHint = 50;
		activity.setLayoutData(activityData);

		progressBar = new ProgressBar(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setSelection(0);
		GridData progressData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		progressBar.setLayoutData(progressData);

		return composite;
	}

	public void end() {
		close();
	}

	/**
	 * @return The listeners registered with this dialog.
	 */
	public List getListeners() {
		return listeners;
	}

	public boolean isCancelled() {
		// Always false; cancellation reaches callers only through registered listeners.
		return false;
	}

	protected void setActivity(String newActivity) {
		activity.setText(newActivity);
		composite.layout();
	}

	protected void setProgress(int percent) {
		progressBar.setSelection(percent);
	}

	public void subTask(String name) {
		baseProgressMonitor.subTask(name);
		updateProgress();
	}

	protected void updateProgress() {
		Shell shell = getShell();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		// Widget updates are posted to the UI thread, so the monitor methods can be called from a
		// worker thread.
		getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				if (activity.isDisposed() || progressBar.isDisposed()) {
					return;
				}
				setActivity(baseProgressMonitor.getFullName());
				// The bar range is 0 to 100, so the percentage is truncated to a whole number,
				// e.g. 42.7 shows as 42.
				setProgress((int) baseProgressMonitor.getWorkedPercent());
			}

		});
	}

	public void worked(float work) {
		baseProgressMonitor.worked(work);
		updateProgress();
	}

}
