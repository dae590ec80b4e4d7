/*
 * Launches the stage without blocking, with a text file as the command line argument. It polls
 * until the application window shows a view part and checks that this is one TextViewer on that
 * file. After shutdown it polls until no application window remains.
 */
package com.rentatix.claptz.stage.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.docproc.text.common.TextViewer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start: the stage opens its window and the text document named on the command line opens in its
 * viewer, shown as a view part of the window; shutting down closes the window.
 */
class StageOpensDocumentTest {

	@Test
	void commandLineDocumentOpensInItsViewer(@TempDir Path dir) throws Exception {
		// Without a display the test is skipped, not failed.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path text = Files.writeString(dir.resolve("hello.txt"), "hello stage"); //$NON-NLS-1$ //$NON-NLS-2$
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.setBlocking(false);
		builder.setCommandlineArgs(text.toString());
		try {
			assertEquals(0, builder.launch());
			IViewPart[] parts = new IViewPart[0];
			IApplicationWindow window = null;
			// Up to 200 polls 100 ms apart, about 20 seconds, because the window and its viewer
			// appear asynchronously after launch returns.
			for (int i = 0; i < 200 && parts.length == 0; i++) {
				Thread.sleep(100);
				window = ApplicationTools.getApplicationWindow();
				if (window != null) {
					parts = window.getViewParts();
				}
			}
			assertEquals(1, parts.length);
			assertTrue(parts[0] instanceof TextViewer, parts[0].getClass().getName());
			TextViewer viewer = (TextViewer) parts[0];
			// Only file names are compared, so a locator that reports a differently resolved full
			// path still passes.
			assertEquals(text.toFile().getName(), new java.io.File(viewer.getDocument().getLocator().getFullName()).getName());
		} finally {
			builder.shutdown();
		}
		// Windows may close after shutdown returns, so this waits up to 100 × 100 ms, about 10
		// seconds, for the list to empty.
		for (int i = 0; i < 100 && ApplicationTools.getApplicationWindows().length > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, ApplicationTools.getApplicationWindows().length);
	}
}
