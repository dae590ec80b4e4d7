package de.obvara.tools.activity.ui;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;

/**
 * Keeps a status user interface up to date with a {@link ReportStatus}: progress and message
 * while it runs, clearing when it ends.
 */
public class ReportStatusUpdater {

	/**
	 * Kept in a field so that the same instance can be removed when the status ends.
	 */
	private final INotificationListener<AttributeChangedEvent> listener = event -> updateReportStatus();

	private final ReportStatus<?> status;

	private final IReportStatusUI ui;

	public ReportStatusUpdater(ReportStatus<?> status, IReportStatusUI ui) {
		super();
		this.status = status;
		this.ui = ui;
		// Nothing is shown until the first attribute change, since this constructor does not call
		// updateReportStatus.
		status.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public ReportStatus<?> getStatus() {
		return status;
	}

	public IReportStatusUI getUi() {
		return ui;
	}

	/**
	 * Shows the current state of the status.
	 */
	public void updateReportStatus() {
		if (status.isDone()) {
			// Unregisters at the first notice after the end, so the status stops calling this
			// updater and later changes are not shown.
			status.removeNotificationListener(AttributeChangedEvent.ID, listener);
			ui.clearStatus(this);
			return;
		}
		String phase = status.getPhase();
		// Progress wins over the message: the message is shown only while neither a phase nor a
		// sub task is set.
		if (phase != null || status.getSubTaskName() != null) {
			ui.updateStatus(this, phase, status.getSubTaskName(), status.getWorkedPercent());
			return;
		}
		ui.updateStatus(this, status.getMessage() == null ? null : status.getMessage().getString());
	}
}
