package com.rentatix.pdf.processor.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Runs the document level actions of a PDF shown in a viewer: on load the document's
 * JavaScript modules, on open the open action, on close the "will close" action (/AA /WC).
 * Failing actions are logged, never stop the viewer.
 */
public class DocumentActionProcessor {

	@SuppressWarnings("rawtypes")
	protected static PDDocument getPDDocument(IViewer viewer) {
		IDocument document = viewer == null ? null : viewer.getDocument();
		Object impl = document == null ? null : document.getImpl();
		// Null for a null viewer, a viewer without a document or a non-PDF document; callers then
		// do nothing.
		return impl instanceof PDDocument ? (PDDocument) impl : null;
	}

	/**
	 * The viewer closes the document: runs the document's "will close" action.
	 */
	public static void handleDocumentClose(IViewer viewer) {
		PDDocument doc = getPDDocument(viewer);
		if (doc == null) {
			return;
		}
		COSObject aa = doc.getCatalog().cosGetField(COSCatalog.DK_AA);
		// A null result, checked below, means no "will close" action runs.
		PDAdditionalActions actions = (PDAdditionalActions) PDAdditionalActions.META.createFromCos(aa);
		if (actions != null) {
			process(viewer, actions.getAction(PDAdditionalActions.CN_trigger_WC));
		}
	}

	/**
	 * The viewer loaded the document: runs its JavaScript modules.
	 */
	public static void handleDocumentLoad(IViewer viewer) {
		PDDocument doc = getPDDocument(viewer);
		if (doc == null) {
			return;
		}
		try {
			// Runtime failures are logged, so loading continues.
			ActionTools.documentProcessModules(doc);
		} catch (RuntimeException e) {
			LogTools.getLogger(DocumentActionProcessor.class).log(Level.WARN, "document modules failed", e); //$NON-NLS-1$
		}
	}

	/**
	 * The viewer opened the document: runs its open action.
	 */
	public static void handleDocumentOpen(IViewer viewer) {
		PDDocument doc = getPDDocument(viewer);
		if (doc != null) {
			process(viewer, doc.getOpenAction());
		}
	}

	/**
	 * Runs the action with the viewer as context (the handlers find the document through it).
	 */
	protected static void process(IViewer viewer, PDAction action) {
		if (action == null) {
			return;
		}
		try {
			// The event carries the viewer and a null second argument; the action is passed by its
			// type and its raw object.
			ActionProcessor.get().process(new TriggerEvent(viewer, null), action.cosGetActionType(), action.cosGetObject());
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught; errors still propagate.
			LogTools.getLogger(DocumentActionProcessor.class).log(Level.WARN, "document action failed", e); //$NON-NLS-1$
		}
	}

	private DocumentActionProcessor() {
	}
}
