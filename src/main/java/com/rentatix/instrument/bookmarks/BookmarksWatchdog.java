/*
 * Opens the bookmarks view automatically for PDF documents whose catalog asks to show outlines on
 * opening. supports accepts only viewers of a PDFDocument. processorStarted checks the catalog
 * page mode and then performs the functor registered under BookmarksEditorFactory.ID.
 */
package com.rentatix.instrument.bookmarks;

import com.rentatix.document.pdf.EnumPageMode;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.yalf.api.Level;

@BeanComponent(role = "application.lifecycle")
public class BookmarksWatchdog extends ProcessorWatchdog {

	public BookmarksWatchdog() {
		super(Outlet.get());
		setLabel("bookmarks pdf documents pagemode watch"); //$NON-NLS-1$
	}

	/**
	 * This constructor sets no label, unlike the default one.
	 */
	public BookmarksWatchdog(boolean autoStart) {
		super(Outlet.get(), autoStart);
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		// The casts assume a viewer of a PDF document, as supports accepts.
		PDDocument doc = (PDDocument)((IViewer)processor).getDocument().getImpl();
		// Any page mode other than UseOutlines leaves the bookmarks view closed.
		if (!doc.getCatalog().getPageMode().equals(EnumPageMode.UseOutlines.getId()))
			return;

		try {
			FunctorTools.perform(
					BookmarksEditorFactory.ID,
					new Args());
		} catch (Exception e) {
			// A failure is only logged, so starting the processor goes on without the view.
			PACKAGE.Log.log(Level.WARN, "Couldn't create BookmarksEditor"); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean supports(IProcessor processor) {
		return (processor instanceof IViewer)
				&& (((IViewer)processor).getDocument() instanceof PDFDocument);
	}
	
}
