/*
 * Base for action handlers that resolves objects from a trigger event's context in a chain. Each
 * getter first checks whether the context already is the wanted type, and only then falls back to
 * the next weaker helper: getPDDocument uses getDocument, which uses getDocumentProcessor. Any
 * step that finds nothing yields null.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.viewer.common.ViewerTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.AbstractActionHandler;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Support class for action handlers.
 * 
 */
public abstract class CommonActionHandler extends AbstractActionHandler {

	protected IDocumentProcessor getDocumentProcessor(TriggerEvent event) {
		Object o = null;
		
		if (event.getContext() instanceof IDocumentProcessor) {
			o = (IDocumentProcessor) event.getContext();
		} else
		if (event.getContext() instanceof IAttributeSupport) {
			// A context that only carries attributes is asked for its viewer, which is returned as
			// the document processor.
			o = ViewerTools.getViewer((IAttributeSupport) event.getContext());
		}
		
		// Null when the context is neither a processor nor attribute support.
		return (IDocumentProcessor) o;
	}

	protected IDocument getDocument(TriggerEvent triggerEvent) {
		IDocument document = null;
		
		if (triggerEvent.getContext() instanceof IDocument) {
			document = (IDocument) triggerEvent.getContext();
		} else {
			IDocumentProcessor dp = getDocumentProcessor(triggerEvent);
			// Without a processor no document can be derived, so the result stays null.
			if (dp != null)
				document = dp.getDocument();
		}
		
		return document;
	}

	/**
	 * Get the PDDocument from the event context.
	 * <p>
	 * This will try to get the IDocument instance from the event context and derive
	 * the PDDocument from this instance.
	 */
	protected PDDocument getPDDocument(TriggerEvent triggerEvent) {
		PDDocument pdDocument = null;
		
		if (triggerEvent.getContext() instanceof PDDocument) {
			pdDocument = (PDDocument) triggerEvent.getContext();
		} else {
			IDocument document = getDocument(triggerEvent);
			// A document backed by something other than a PDDocument gives null.
			if (document != null && document.getImpl() instanceof PDDocument)
				pdDocument = (PDDocument) document.getImpl();
		}
		
		return pdDocument;
	}
}
