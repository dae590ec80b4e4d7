/*
 * Shows reporter events in four stacked areas: a wrapping message label, a red error label, an
 * activity area with a label, a bar and a cancel button, and a progress area with a task label, a
 * bar and a cancel button. The public report methods can be called from any thread. Each one
 * checks the control and then passes the work to displayExec, so the onReport handlers run on the
 * display thread. An area is shown or hidden by setting both its visibility and its GridData
 * exclude flag and then laying out the parent again, so a hidden area takes no space.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolTip;

/**
 * A {@link Viewer} that is able to display {@link IReporter} events.
 */
public class ReporterViewer extends Viewer implements IReporter {

	private ProgressBar cActivity;

	/**
	 * Created in initMemberVariables and holds ICancelListener instances; either cancel button
	 * reaches them through fireCancel.
	 */
	private ListenerList cancelListeners;

	/**
	 * Read when an activity starts, and when the progress area first appears after being hidden,
	 * to decide whether the cancel buttons are shown. Changing it does not affect buttons that are
	 * already showing.
	 */
	private boolean cancelSupported = false;

	private Button cBtActivityCancel;

	private Button cBtProgressCancel;

	private Label cLbActivity;

	private Label cLbError;

	private Label cLbMessage;

	private Label cLbProgress;

	private Composite cPnActivity;

	private Composite cPnError;

	private Composite cPnMessage;

	private Composite cPnProgress;

	private ProgressBar cProgress;

	private ToolTip cTooltip;

	public ReporterViewer(Composite ctrlParent, int style) {
		super(ctrlParent, style);
	}

	public void addCancelListener(ICancelListener listener) {
		cancelListeners.add(listener);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Resets every area. The status and message calls both clear the one shared message label,
		// and the message call also disposes any balloon. The activity end hides the activity and
		// progress areas, and a null error hides the error area.
		onReportStatus(null);
		onReportMessage(null);
		onReportActivityEnd();
		onReportError(null);
	}

	public void clear() {
		updateView();
	}

	@Override
	protected Control createControl(Composite ctrlParent, int style) {
		// main composite, fill horizontal but not vertical
		Composite ctrl = new Composite(ctrlParent, SWT.NONE);
		// One column, so the message, error, activity and progress areas stack vertically in the
		// order they are created below.
		ctrl.setLayout(new GridLayout(1, false));
		// cancel icon, shared by both cancel buttons
		Image img;
		// the message area
		{
			cPnMessage = new Composite(ctrl, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			cPnMessage.setLayout(layout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			cPnMessage.setLayoutData(gridData);
			cLbMessage = new Label(cPnMessage, SWT.WRAP);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			cLbMessage.setLayoutData(gridData);
		}
		// the error area
		{
			cPnError = new Composite(ctrl, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			cPnError.setLayout(layout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			cPnError.setLayoutData(gridData);
			cLbError = new Label(cPnError, SWT.WRAP);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			cLbError.setLayoutData(gridData);
			cLbError.setForeground(cLbError.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		// the activity control
		{
			cPnActivity = new Composite(ctrl, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			cPnActivity.setLayout(layout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			// Excluded from the start, so the activity area takes no space until
			// onReportActivityStart clears the flag.
			gridData.exclude = true;
			cPnActivity.setLayoutData(gridData);
			// the message label
			{
				cLbActivity = new Label(cPnActivity, SWT.WRAP);
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				cLbActivity.setLayoutData(gridData);
			}
			// the progress bar
			{
				cActivity = new ProgressBar(cPnActivity, SWT.HORIZONTAL);
				// Spans both columns, so the bar gets its own row under the label, and the cancel
				// button moves to the row after it.
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
				cActivity.setLayoutData(gridData);
				cActivity.setMinimum(0);
				cActivity.setMaximum(100);
			}
			// the optional cancel button
			{
				cBtActivityCancel = new Button(cPnActivity, SWT.PUSH);
				// The icon is loaded once into img and reused for the progress cancel button
				// further down.
				img = SWTTools.getImage("icons/report_viewer_cancel", //$NON-NLS-1$
						this.getClass(), null, EnumIconSize.SMALL, ctrl.getDisplay(), true);
				cBtActivityCancel.setImage(img);
				cBtActivityCancel.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						onActivityCancel();
					}
				});
			}
		}
		// the progress control
		{
			cPnProgress = new Composite(ctrl, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			cPnProgress.setLayout(layout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.exclude = true;
			cPnProgress.setLayoutData(gridData);
			// the task label
			{
				cLbProgress = new Label(cPnProgress, SWT.WRAP);
				// Here the label spans both columns instead, so the progress bar and its cancel
				// button share the second row.
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
				cLbProgress.setLayoutData(gridData);
			}
			// the progress bar
			{
				cProgress = new ProgressBar(cPnProgress, SWT.HORIZONTAL);
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				cProgress.setLayoutData(gridData);
				cProgress.setMinimum(0);
				// A range of 0 to 100 matches the percent value that onReportActivityProgress
				// passes to setSelection.
				cProgress.setMaximum(100);
			}
			// the optional cancel button
			{
				cBtProgressCancel = new Button(cPnProgress, SWT.PUSH);
				cBtProgressCancel.setImage(img);
				cBtProgressCancel.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						onProgressCancel();
					}
				});
			}
		}
		return ctrl;
	}

	/**
	 * Replaces any earlier balloon: the old tooltip is disposed first, and a null text leaves none
	 * showing. A new balloon is anchored 10 pixels right of and below the control's top-left
	 * corner, in display coordinates, and hides itself.
	 */
	protected void createTooltip(String text) {
		if (cTooltip != null) {
			cTooltip.dispose();
		}
		if (text != null) {
			cTooltip = new ToolTip(getControl().getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
			cTooltip.setMessage(text);
			cTooltip.setLocation(getControl().toDisplay(10, 10));
			cTooltip.setAutoHide(true);
			cTooltip.setVisible(true);
		}
	}

	/**
	 * On the display thread the runnable runs at once, before this returns. From any other thread
	 * it is queued with asyncExec, and the caller does not wait for it.
	 */
	protected void displayExec(Runnable runnable) {
		Display display = getControl().getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	protected void fireCancel() {
		// getListeners returns an array, so a listener that removes itself inside cancel does not
		// disturb the loop.
		for (Object object : cancelListeners.getListeners()) {
			((ICancelListener) object).cancel();
		}
	}

	@Override
	protected void initMemberVariables(Object... parameters) {
		super.initMemberVariables(parameters);
		cancelListeners = new ListenerList();
	}

	public boolean isCancelSupported() {
		return cancelSupported;
	}

	protected void onActivityCancel() {
		fireCancel();
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		if (cTooltip != null) {
			cTooltip.dispose();
		}
	}

	protected void onProgressCancel() {
		fireCancel();
	}

	protected void onReportActivityEnd() {
		// Protects queued runnables that run after the viewer's control has been disposed.
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		// Both the activity and progress areas are hidden together, so one end clears whatever the
		// start and the later progress calls showed.
		cLbActivity.setText("");
		cPnActivity.setVisible(false);
		cBtActivityCancel.setVisible(false);
		((GridData) cPnActivity.getLayoutData()).exclude = true;
		cPnProgress.setVisible(false);
		cBtProgressCancel.setVisible(false);
		((GridData) cPnProgress.getLayoutData()).exclude = true;
		getControl().getParent().layout();
		getControl().getParent().layout();
	}

	protected void onReportActivityProgress(String message, float fraction) {
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		if (StringTools.isEmpty(message)) {
			cLbProgress.setText("");
		} else {
			cLbProgress.setText(message);
		}
		// The value is already a percent, and the cast truncates it, so 42.9 shows as 42.
		cProgress.setSelection((int) fraction);
		// The area is revealed and laid out again only on the first update after it was hidden.
		// Later updates change just the label and the bar, so the cancel button keeps the
		// visibility chosen at that moment.
		if (((GridData) cPnProgress.getLayoutData()).exclude) {
			cPnProgress.setVisible(true);
			cBtProgressCancel.setVisible(isCancelSupported());
			((GridData) cPnProgress.getLayoutData()).exclude = false;
			getControl().getParent().layout();
		}
	}

	protected void onReportActivityStart(IMessage message) {
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		// The message is dereferenced without a check, so an activity start needs a non-null
		// message.
		cLbActivity.setText(message.getString());
		cBtActivityCancel.setVisible(isCancelSupported());
		if (((GridData) cPnActivity.getLayoutData()).exclude) {
			cPnActivity.setVisible(true);
			((GridData) cPnActivity.getLayoutData()).exclude = false;
			getControl().getParent().layout();
		}

	}

	/**
	 * A null or empty text hides the area. Any other text is shown, is also raised as a balloon,
	 * and triggers a relayout only when the area was hidden. The error pane starts out not
	 * excluded, so it stays visible until the first basicUpdateView passes null here.
	 */
	protected void onReportError(String message) {
		if (StringTools.isEmpty(message)) {
			cLbError.setText("");
			cPnError.setVisible(false);
			((GridData) cPnError.getLayoutData()).exclude = true;
			getControl().getParent().layout();
		} else {
			cLbError.setText(message);
			createTooltip(message);
			if (((GridData) cPnError.getLayoutData()).exclude) {
				cPnError.setVisible(true);
				((GridData) cPnError.getLayoutData()).exclude = false;
				getControl().getParent().layout();
			}
		}
	}

	/**
	 * Writes into the same label as onReportStatus, so whichever call came last wins. Unlike a
	 * status, a message also pops up as a balloon, and a null message removes the current balloon.
	 */
	protected void onReportMessage(String message) {
		if (message != null) {
			cLbMessage.setText(message);
		} else {
			cLbMessage.setText(""); //$NON-NLS-1$
		}
		getControl().getParent().layout();
		createTooltip(message);
	}

	protected void onReportStatus(String message) {
		if (message != null) {
			cLbMessage.setText(message);
		} else {
			cLbMessage.setText(""); //$NON-NLS-1$
		}
		getControl().getParent().layout();
	}

	public void removeCancelListener(ICancelListener listener) {
		cancelListeners.remove(listener);
	}

	/**
	 * Returns a monitor that forwards its callbacks to the UI. subTask and worked refresh the
	 * progress area with the full name and the worked percent, and onFinally hides both activity
	 * areas. The UI runnable is handed to displayExec before the super call updates the status.
	 */
	public IProgressMonitor reportActivityStart(final IMessage message, int flags) {
		ReportStatus status = new ReportStatus(null) {

			@Override
			protected void onFinally() {
				if ((ReporterViewer.this.getControl() == null) || ReporterViewer.this.getControl().isDisposed()) {
					return;
				}
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						onReportActivityEnd();
					}
				};
				displayExec(runnable);
				super.onFinally();
			}

			@Override
			public void subTask(final String name) {
				if ((ReporterViewer.this.getControl() == null) || ReporterViewer.this.getControl().isDisposed()) {
					return;
				}
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						onReportActivityProgress(getFullName(), getWorkedPercent());
					}
				};
				displayExec(runnable);
				super.subTask(name);
			}

			@Override
			public void worked(final float work) {
				if ((ReporterViewer.this.getControl() == null) || ReporterViewer.this.getControl().isDisposed()) {
					return;
				}
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						onReportActivityProgress(getFullName(), getWorkedPercent());
					}
				};
				displayExec(runnable);
				super.worked(work);
			}

		};
		status.setMessage(message);
		// The status is entered before the disposal check, so the caller always gets a working
		// monitor even when the control is gone; only the UI update is skipped.
		status.enter();
		if ((getControl() == null) || getControl().isDisposed()) {
			return status;
		}
		final IMessage fMessage = message;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				onReportActivityStart(fMessage);
			}
		};
		displayExec(runnable);
		return status;
	}

	@Override
	public void reportError(final String title, final String message, final Throwable exception, int flags) {
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		displayExec(new Runnable() {

			@Override
			public void run() {
				// Checked again inside the runnable, because with asyncExec the control can be
				// disposed between queuing the runnable and running it. reportMessage and
				// reportStatus do the same.
				if ((getControl() == null) || getControl().isDisposed()) {
					return;
				}
				onReportError(message);
			}
		});
	}

	public void reportMessage(final String title, final String message, int flags) {
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		displayExec(new Runnable() {

			@Override
			public void run() {
				if ((getControl() == null) || getControl().isDisposed()) {
					return;
				}
				onReportMessage(message);
			}
		});
	}

	public void reportStatus(final String message, int flags) {
		if ((getControl() == null) || getControl().isDisposed()) {
			return;
		}
		displayExec(new Runnable() {

			@Override
			public void run() {
				if ((getControl() == null) || getControl().isDisposed()) {
					return;
				}
				onReportStatus(message);
			}
		});
	}

	public void setCancelSupported(boolean cancelSupported) {
		this.cancelSupported = cancelSupported;
	}

}
