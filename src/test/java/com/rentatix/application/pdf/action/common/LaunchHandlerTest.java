/*
 * Builds a bare Launch action dictionary pointing at a temporary script and runs LaunchHandler on
 * it. A handler registered for RequestConfirmation records each request and answers no, so the
 * script is not launched. The handler is cleared in a finally block so later tests are unaffected.
 */
package com.rentatix.application.pdf.action.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestConfirmation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Launch actions: the user is asked before the named file is launched.
 */
class LaunchHandlerTest {

	@Test
	void launchAsksTheUserFirst(@TempDir Path dir) throws Exception {
		File script = Files.writeString(dir.resolve("run.sh"), "#!/bin/sh\n").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		COSDictionary action = COSDictionary.create();
		action.put(COSName.constant("S"), COSName.constant("Launch")); //$NON-NLS-1$ //$NON-NLS-2$
		action.put(COSName.constant("F"), COSString.create(script.getAbsolutePath())); //$NON-NLS-1$
		List<RequestConfirmation> asked = new ArrayList<>();
		// Choosing OPTION_NO inside activityEnter answers the request before the handler goes on.
		CommonActivity.setActivityHandler(RequestConfirmation.TAG, new IActivityHandler() {
			@Override
			public <R> void activityEnter(IActivity<R> activity) {
				RequestConfirmation request = (RequestConfirmation) activity;
				asked.add(request);
				request.choose(RequestConfirmation.OPTION_NO);
			}
		});
		try {
			// Both event arguments are null; the handler gets everything it needs from the action
			// dictionary.
			new LaunchHandler().process(new TriggerEvent(null, null), action);
		} finally {
			CommonActivity.setActivityHandler(RequestConfirmation.TAG, null);
		}
		assertEquals(1, asked.size());
		// The confirmation message carries the launched file's absolute path as its first
		// argument.
		assertEquals(script.getAbsolutePath(), asked.get(0).getMessage().getArgs()[0]);
	}
}
