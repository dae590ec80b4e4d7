/*
 * Turns a PDF Save action into a call of the document saver functor, with the event's document as
 * its only argument. Without a document nothing happens. A cancelled functor is ignored, and any
 * other exception is reported to the user.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reporter.Reporter;

public class SaveHandler extends CommonActionHandler {

	public static final COSName CN_Name_Save = COSName.constant("Save");

	public COSName getActionType() {
		return CN_Name_Save;
	}

	public void process(TriggerEvent event, COSObject support) {
		IDocument document = getDocument(event);
		if (document == null) {
			return;
		}
		// No "saveAs" entry is set, unlike in SaveAsHandler.
		Args props = Args.create();
		props.put("document", document);
		try {
			FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentSaverFactory",
					props);
		} catch (FunctorCancelledException e) {
			// the user cancelled the file dialog
		} catch (Exception e) {
			// Show the wrapped cause's message when present, otherwise the exception's own.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			Reporter.get().reportMessage(CommonMessages.ErrorTitle.getString(),
					cause.getLocalizedMessage(), 0);
		}
	}
}
