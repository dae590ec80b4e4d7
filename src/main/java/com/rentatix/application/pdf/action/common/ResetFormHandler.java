/*
 * Handles a PDF reset-form action. It finds the document processor behind the trigger event and
 * checks that its document is backed by a PDDocument. A form handler then resets either every
 * field or the listed subset. If the processor is also a view part with a live component, that
 * component is redrawn so the reset values show.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDActionResetForm;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;

import java.util.List;

public class ResetFormHandler extends CommonActionHandler {

	public static final COSName TYPE = COSName.constant("ResetForm");

	public COSName getActionType() {
		return TYPE;
	}

	public void process(TriggerEvent event, COSObject support) {
		IDocumentProcessor processor = getDocumentProcessor(event);
		if (processor == null) {
			return;
		}
		IDocument document = processor.getDocument();
		// With no document, or one backed by anything other than a PDDocument, the action does
		// nothing.
		if (document == null || !(document.getImpl() instanceof PDDocument)) {
			return;
		}
		PDDocument pdDocument = (PDDocument) document.getImpl();
		PDActionResetForm action = (PDActionResetForm) PDActionResetForm.META
				.createFromCos(support);
		List fields = action.getFields();
		// A null list means the action names no fields, so every field is reset; otherwise the
		// list goes to the handler with the action's exclude flag.
		if (fields == null) {
			FormHandlerFactory.get().createFormHandler(pdDocument, null)
					.resetFields();
		} else {
			FormHandlerFactory.get().createFormHandler(pdDocument, null)
					.resetFields(fields, action.isExclude());
		}
		if (processor instanceof IViewPart) {
			IViewPart viewpart = (IViewPart) processor;
			// Redraw only when the view part has a component.
			if ((viewpart.getComponent()) != null) {
				((IComponent) viewpart.getComponent()).redraw();
			}
		}
	}
}
