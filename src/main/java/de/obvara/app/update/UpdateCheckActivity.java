/*
 * Runs one update check: the installed artifacts are read from the local installation site and
 * posted to the configured update server through UpdateStub. The outcome is shown in an
 * acknowledge dialog. When updates exist, or the call fails, the dialog carries a checkbox bound
 * to the check-on-startup preference. When nothing is found, a dialog appears only if
 * reportIfNoUpdates is set; otherwise the result is only logged. The constructor passes the common
 * ForkJoinPool as the executor service.
 */
package de.obvara.app.update;

import de.obvara.pimi.client.InstallationSite;
import de.obvara.pimi.client.UpdateStub;
import de.obvara.pimi.model.Artifact;
import de.obvara.pimi.model.PimiException;
import de.obvara.pimi.model.UpdateArtifact;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

/**
 * Check for available updates.
 *
 */
public class UpdateCheckActivity extends CommonActivity<Void, IActivity<?>> {

	/**
	 * Keys read from each update artifact's properties to build the report; name and version share
	 * a line, and the description follows on its own line only when non-empty.
	 */
	public static final String PROP_DESCRIPTION = "description";

	public static final String PROP_VERSION = "version";

	public static final String PROP_NAME = "name";

	private static ILogger Log = PACKAGE.Log;

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * False by default, so a check that finds nothing only logs; UpdateEnvironment.updateCheck
	 * sets it true for a user-started check.
	 */
	private boolean reportIfNoUpdates = false;
	
	public UpdateCheckActivity() {
		super();
		// Uses the JVM-wide common ForkJoinPool rather than a pool owned by this activity.
		setExecutorService(ForkJoinPool.commonPool());
	}

	@Override
	protected void execute() {
		Log.info("{} check for updates...", getLogLabel());
		InstallationSite installationSite = new InstallationSite();
		// A failed reload is logged, not rethrown. Because reload clears the list first, the check
		// goes on with whatever artifacts were registered before the failure, possibly none.
		try {
			installationSite.reload();
		} catch (IOException e1) {
			Log.warn("{} unable to load installation site", this, e1);
		}
		// Unwraps each InstallationArtifact into its model Artifact, the form the update service
		// takes as request body.
		List<Artifact> artifacts = installationSite.getArtifacts().stream()
				.map(a -> a.getArtifact()).collect(Collectors.toList());
		for (Artifact artifact : artifacts) {
			Log.info("{} local {}", getLogLabel(), artifact);
		}
		String server = UpdateEnvironment.get().getServer();
		Log.info("{} update server {}", getLogLabel(), server);
		try {
			List<UpdateArtifact> updates = new UpdateStub(server)
					.getUpdates(artifacts);
			if (updates.size() > 0) {
				// there are updates
				StringBuilder b = new StringBuilder();
				b.append(Msg.getString(
						"UpdateCheckActivity.report.updatesAvailable.header"));
				// Worked example: updates "Foo" 1.2 with description "Fixes" and "Bar" 2.0 without
				// one give the header, "Foo 1.2\nFixes\nBar 2.0\n", an extra blank line and then
				// the trailer.
				for (UpdateArtifact updateArtifact : updates) {
					Log.info("{} update found {}", getLogLabel(),
							updateArtifact);
					b.append(updateArtifact.getArtifact().getProperty(PROP_NAME));
					b.append(" ");
					b.append(
							updateArtifact.getArtifact().getProperty(PROP_VERSION));
					b.append("\n");
					String description = updateArtifact.getArtifact()
							.getProperty(PROP_DESCRIPTION);
					if (!StringTools.isEmpty(description)) {
						b.append(description);
						b.append("\n");
					}
				}
				b.append("\n");
				b.append(Msg.getString(
						"UpdateCheckActivity.report.updatesAvailable.trailer"));
				IMessage title = Msg.getMessage(
						"UpdateCheckActivity.report.updatesAvailable.title");
				IMessage message = MessageTools.createMessage("",
						b.toString());
				IMessage checkMessage = Msg.getMessage(
						"UpdateCheckActivity.report.updatesAvailable.toggleMessage");
				IPreferences preferences = UpdateEnvironment.get()
						.getPreferences();
				// The checkbox state is held by a BooleanPrefValueHolder on PREF_CHECK_ON_STARTUP
				// (default true), so the user can switch off startup checks from this dialog.
				RequestConfirmation.requestAcknowledge(null, title, message,
						10, checkMessage,
						new BooleanPrefValueHolder(preferences,
								UpdateEnvironment.PREF_CHECK_ON_STARTUP,
								UpdateEnvironment.DEFAULT_CHECK_ON_STARTUP,
								true));

			} else {
				// An empty result reports to the user only for checks started with
				// reportIfNoUpdates set.
				if (isReportIfNoUpdates()) {
					StringBuilder b = new StringBuilder();
					b.append(Msg.getString(
							"UpdateCheckActivity.report.noUpdates.header"));
					IMessage title = Msg.getMessage(
							"UpdateCheckActivity.report.noUpdates.title");
					IMessage message = MessageTools.createMessage("",
							b.toString());
					RequestConfirmation.requestAcknowledge(null, title, message,
							10);
				} else {
					Log.info("{} no updates available", getLogLabel());
				}
			}
		} catch (PimiException e) {
			// Any failure of the remote call arrives here, because getUpdates wraps every
			// exception; the dialog shows only the failure header, and the cause goes to the log
			// after the dialog call.
			StringBuilder b = new StringBuilder();
			b.append(Msg.getString(
					"UpdateCheckActivity.report.failure.header"));
			IMessage title = Msg.getMessage(
					"UpdateCheckActivity.report.failure.title");
			IMessage message = MessageTools.createMessage("",
					b.toString());
			IMessage checkMessage = Msg.getMessage(
					"UpdateCheckActivity.report.updatesAvailable.toggleMessage");
			IPreferences preferences = UpdateEnvironment.get().getPreferences();
			RequestConfirmation.requestAcknowledge(null, title, message,
					10, checkMessage,
					new BooleanPrefValueHolder(preferences,
							UpdateEnvironment.PREF_CHECK_ON_STARTUP,
							UpdateEnvironment.DEFAULT_CHECK_ON_STARTUP, true));
			Log.warn("{} unable to check updates", this, e);
		}
	}

	public boolean isReportIfNoUpdates() {
		return reportIfNoUpdates;
	}

	public void setReportIfNoUpdates(boolean reportIfNoUpdates) {
		this.reportIfNoUpdates = reportIfNoUpdates;
	}

}
