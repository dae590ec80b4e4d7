/*
 * Creates PDF viewers for documents and keeps their display settings in line with stored
 * preferences. basicCreateDocumentViewPartProcessor configures each new viewer from its creation
 * args. preferencesRestore reapplies the same seven settings, ruler, raster and concurrent
 * rendering, to every existing viewer from the preferences node "args".
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;

import java.util.Iterator;
import java.util.List;

public class PDFViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = PDFViewerFactory.class.getName();

	/**
	 * A document whose page tree is missing or has no first page is rejected with
	 * IllegalStateException before any viewer is created.
	 */
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument aDocument, IArgs args) {
		PDDocument pdDocument = (PDDocument) aDocument.getImpl();
		if (pdDocument.getPageTree() == null
				|| pdDocument.getPageTree().getFirstPage() == null) {
			throw new IllegalStateException("document must have pages"); //$NON-NLS-1$
		}
		AbstractPDFViewer viewer = new PDFViewer(this,
				(PDFDocument) aDocument);
		viewer.setShowRuler(AbstractPDFViewer.isShowRuler(args));
		viewer.setRulerDelta(AbstractPDFViewer.getRulerDelta(args));
		viewer.setRulerUnit(AbstractPDFViewer.getRulerUnit(args));
		viewer.setShowRaster(AbstractPDFViewer.isShowRaster(args));
		viewer.setRasterDelta(AbstractPDFViewer.getRasterDelta(args));
		viewer.setRasterUnit(AbstractPDFViewer.getRasterUnit(args));
		viewer.setRenderConcurrent(AbstractPDFViewer.isRenderConcurrent(args));
		return viewer;
	}

	/**
	 * The inherited restore runs first. The settings come from a fresh Args filled from the "args"
	 * node, not from any viewer's creation args, and processors that are not AbstractPDFViewer are
	 * skipped.
	 */
	protected void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		List instances = getInstances();
		// apply the stored viewer args to all existing viewers
		Args args = Args.create();
		IPreferences argsNode = preferences.node("args"); //$NON-NLS-1$
		PreferencesTools.mergeArgs(argsNode, args);
		for (Iterator i = instances.iterator(); i.hasNext();) {
			IProcessor proc = (IProcessor) i.next();
			if (proc instanceof AbstractPDFViewer) {
				AbstractPDFViewer viewer = (AbstractPDFViewer) proc;
				viewer.setShowRuler(AbstractPDFViewer.isShowRuler(args));
				viewer.setRulerDelta(AbstractPDFViewer.getRulerDelta(args));
				viewer.setRulerUnit(AbstractPDFViewer.getRulerUnit(args));
				viewer.setShowRaster(AbstractPDFViewer.isShowRaster(args));
				viewer.setRasterDelta(AbstractPDFViewer.getRasterDelta(args));
				viewer.setRasterUnit(AbstractPDFViewer.getRasterUnit(args));
				viewer
						.setRenderConcurrent(AbstractPDFViewer
								.isRenderConcurrent(args));
			}
		}
	}

}
