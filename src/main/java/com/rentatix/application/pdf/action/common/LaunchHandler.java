/*
 * Carries out PDF launch actions by decoding the action object, resolving a relative target file
 * against the triggering document's folder, asking the user to confirm, and then opening the file
 * through SWT's Program.launch. getActionType reports the action type this handler decodes.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDActionLaunch;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;

import org.eclipse.swt.program.Program;

public class LaunchHandler extends CommonActionHandler {

	/**
	 * The Cos object type this handler decodes
	 */
	public static final COSName TYPE = PDActionLaunch.CN_ActionType_Launch;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LaunchHandler() {
		super();
	}

	/**
	 * Get the CosType this handler will handle
	 */
	public COSName getActionType() {
		return LaunchHandler.TYPE;
	}

	/**
	 * Launches the referenced file, resolved relative to the current document, once the user
	 * has confirmed it.
	 */
	public void process(TriggerEvent eventData, COSObject action) {
        PDActionLaunch pdAction = (PDActionLaunch) PDActionLaunch.META
                .createFromCos(action);
        File targetFile = pdAction.getFile();
		// A launch action without a file does nothing.
		if (targetFile == null) {
			return;
		}
		// For example, "data/a.pdf" in a document located at /docs/x.pdf becomes /docs/data/a.pdf.
		// Without a locator, the path stays relative and getAbsolutePath resolves it against the
		// working directory.
		if (!targetFile.isAbsolute()) {
			ILocator docLocator = getDocument(eventData).getLocator();
			if (docLocator != null) {
				File parentFile = new File(docLocator.getFullName())
						.getParentFile();
				targetFile = new File(parentFile, targetFile.getPath());
			}
		}
		// No is the default option, and any result other than Yes ends without launching.
		if (RequestConfirmation.requestYesNo(null, Msg.getMessage("LaunchHandler.ConfirmTitle"), //$NON-NLS-1$
				Msg.getMessage("LaunchHandler.ConfirmLaunch", targetFile.getAbsolutePath()), //$NON-NLS-1$
				RequestConfirmation.OPTION_NO) != RequestConfirmation.OPTION_YES) {
			return;
		}
		Program.launch(targetFile.getAbsolutePath());
	}
}
