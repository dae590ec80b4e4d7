/*
 * Runs the update check end to end against a local UpdateServer. Each test writes an
 * installed-artifact descriptor under .pimi in a temporary directory, points FileEnvironment and
 * PreferencesFactory there and sets the server's URL in UpdateEnvironment. A handler registered
 * for RequestConfirmation.TAG answers each confirmation with OK and completes a future that the
 * test waits on, so the check may report from any thread. The finally blocks remove the handler
 * and stop the server, because both are global state that would otherwise reach later tests.
 */
package de.obvara.app.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pimi.model.Artifact;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.update.UpdateServer;

/**
 * The update check of the installation's artifacts asks the service the "update/server"
 * preference names; the newer artifact it offers reaches the user as a confirmation request.
 */
class UpdateCheckActivityTest {

	@Test
	void updateFromServiceReachesTheUser(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve(".pimi"));
		// Artifact stage is installed at version 1, so the offer of version 2 below is newer.
		Files.writeString(dir.resolve(".pimi/stage.xml"), "<installationArtifact><artifact id='stage' version='1'/>"
				+ "</installationArtifact>");
		// All four roots are the temp directory, so the check finds the .pimi descriptor written
		// above.
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(), dir.toFile()));
		// Preferences are backed by a fresh file in the temp directory, so reads and writes during
		// the check start from nothing.
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		Artifact offer = new Artifact("stage", "2");
		// These properties give the text the report shows, which is why the message is checked for
		// "Stage 2.0" rather than the artifact version "2".
		offer.setProperty(UpdateCheckActivity.PROP_NAME, "Stage");
		offer.setProperty(UpdateCheckActivity.PROP_VERSION, "2.0");
		// Port 0 lets the server take a free port, read back through getBaseUrl; artifact other
		// has no descriptor installed here.
		UpdateServer server = UpdateServer.start(0, Arrays.asList(offer, new Artifact("other", "9")));
		CompletableFuture<RequestConfirmation> asked = new CompletableFuture<>();
		CommonActivity.setActivityHandler(RequestConfirmation.TAG, new de.obvara.tools.activity.IActivityHandler() {
			@Override
			public <R> void activityEnter(IActivity<R> activity) {
				RequestConfirmation request = (RequestConfirmation) activity;
				// Answers as a user would, then hands the request to the waiting test.
				request.choose(RequestConfirmation.OPTION_OK);
				asked.complete(request);
			}
		});
		try {
			UpdateEnvironment.get().setServer(server.getBaseUrl());
			new UpdateCheckActivity().enter();
			// A timeout raises TimeoutException and fails the test instead of hanging it.
			RequestConfirmation request = asked.get(30, TimeUnit.SECONDS);
			assertEquals("UpdateCheckActivity.report.updatesAvailable.title", request.getTitle().getString());
			assertTrue(request.getMessage().getString().contains("Stage 2.0"), request.getMessage().getString());
		} finally {
			// Without clearing, later tests would have their confirmations answered by this
			// handler.
			CommonActivity.setActivityHandler(RequestConfirmation.TAG, null);
			server.stop();
		}
	}

	@Test
	void manualCheckFromTheMenuSaysNothingNew(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve(".pimi"));
		// The installed version equals the only offered version, 2.
		Files.writeString(dir.resolve(".pimi/stage.xml"), "<installationArtifact><artifact id='stage' version='2'/>"
				+ "</installationArtifact>");
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(), dir.toFile()));
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		UpdateServer server = UpdateServer.start(0, Arrays.asList(new Artifact("stage", "2")));
		CompletableFuture<RequestConfirmation> asked = new CompletableFuture<>();
		CommonActivity.setActivityHandler(RequestConfirmation.TAG, new de.obvara.tools.activity.IActivityHandler() {
			@Override
			public <R> void activityEnter(IActivity<R> activity) {
				((RequestConfirmation) activity).choose(RequestConfirmation.OPTION_OK);
				asked.complete((RequestConfirmation) activity);
			}
		});
		try {
			UpdateEnvironment.get().setServer(server.getBaseUrl());
			// Starts the check through the menu action with a null argument instead of the
			// activity; it still raises a confirmation, titled for no updates.
			new UpdateCheckAction().perform(null);
			assertEquals("UpdateCheckActivity.report.noUpdates.title", asked.get(30, TimeUnit.SECONDS).getTitle().getString());
		} finally {
			CommonActivity.setActivityHandler(RequestConfirmation.TAG, null);
			server.stop();
		}
	}
}
