package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reporter.Reporter;

public class OpenHandler extends CommonActionHandler {

	/**
	 * The Cos object type this handler decodes
	 */
	public static final COSName CN_Name_Open = COSName.constant("Open");

	public OpenHandler() {
		super();
	}

	/**
	 * Get the CosType this handler will handle
	 */
	public COSName getActionType() {
		return OpenHandler.CN_Name_Open;
	}

	/**
	 * Runs the document opener and reports a failure to the user.
	 */
	public void process(TriggerEvent eventData, COSObject action) {
        // The opener gets empty arguments, so this action never selects which document to open.
        Args args = Args.create();
		try {
			FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentOpenerFactory", args); //$NON-NLS-1$
		} catch (FunctorException e) {
			// The wrapped cause's message is reported when there is one, since FunctorException
			// carries the underlying failure.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			Reporter.get().reportMessage(CommonMessages.ErrorTitle.getString(),
					cause.getLocalizedMessage(), 0);
		}
	}
}
