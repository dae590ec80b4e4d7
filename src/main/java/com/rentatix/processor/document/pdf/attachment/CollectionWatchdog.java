/*
 * Watches processors as they start and opens the attachments editor, by performing the factory's
 * functor, when a PDF viewer's document defines a portable collection set to detail or tile view.
 * supports limits attention to IViewer processors showing a PDFDocument.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.pdf.pd.PDCollection;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

@BeanComponent(role = "application.lifecycle")
public class CollectionWatchdog extends ProcessorWatchdog {

	private static final ILogger Log = com.rentatix.instrument.attachments.PACKAGE.Log;

	/**
	 * The no-argument form also sets a descriptive label; the autoActivate form passes the flag on
	 * and sets no label.
	 */
	public CollectionWatchdog() {
		super(Outlet.get());
		setLabel("collections pdf documents pagemode watch");
	}

	public CollectionWatchdog(boolean autoActivate) {
		super(Outlet.get(), autoActivate);
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		IViewer documentViewer = (IViewer) processor;
		PDDocument doc = (PDDocument) documentViewer.getDocument().getImpl();
		PDCollection collection = doc.getCollection();
		if (collection == null) {
			return;
		}
		// A document with no collection, or with neither detail nor tile view, opens nothing. A
		// failure while opening is logged as a warning only, without the exception.
		if (collection.isViewDetails() || collection.isViewTiles()) {
			try {
				FunctorTools.perform(AttachmentsEditorFactory.ID, new Args());
			} catch (Exception e) {
				Log.log(Level.WARN, "Couldn't create AttachmentsEditor", new Object[0]);
			}
		}
	}

	@Override
	protected boolean supports(IProcessor processor) {
		boolean support = false;
		if (processor instanceof IViewer) {
			IViewer documentViewer = (IViewer) processor;
			support = documentViewer.getDocument() instanceof PDFDocument;
		}
		return support;
	}

}
