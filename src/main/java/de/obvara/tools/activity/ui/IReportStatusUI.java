package de.obvara.tools.activity.ui;

/**
 * Shows the state of a {@link de.obvara.tools.activity.ReportStatus} as its updater tells it.
 */
public interface IReportStatusUI {

	/**
	 * The activity ended.
	 */
	public void clearStatus(ReportStatusUpdater updater);

	/**
	 * Called when neither phase nor sub task is set; message may be null.
	 */
	public void updateStatus(ReportStatusUpdater updater, String message);

	/**
	 * progress is the worked percent. phase or info may be null, but not both.
	 */
	public void updateStatus(ReportStatusUpdater updater, String phase, String info, float progress);
}
