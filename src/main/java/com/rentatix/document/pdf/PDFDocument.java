package com.rentatix.document.pdf;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A PDF document: the document model's view onto a {@link PDDocument}.
 */
public class PDFDocument extends CommonDocument<PDDocument> {

	public PDFDocument(IDocumentType type, ILocator locator, PDDocument impl) {
		super(type, locator, impl);
	}

	@Override
	protected void closeImpl() {
		PDDocument doc = getImpl();
		if (doc != null) {
			try {
				// A failing close is only logged, so the superclass close still runs.
				doc.close();
			} catch (IOException e) {
				PACKAGE.Log.log(de.obvara.tools.yalf.api.Level.WARN, "closing " + this + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		super.closeImpl();
	}

	/**
	 * The underlying PDF model document.
	 */
	public PDDocument getPDDocument() {
		return getImpl();
	}

	@Override
	public boolean isChanged() {
		PDDocument doc = getImpl();
		// The document counts as changed when either its own flag or the PDF model's dirty flag is
		// set.
		return super.isChanged() || (doc != null && doc.isDirty());
	}

	/**
	 * Replaces the PDF model (an undo restored an earlier state): the document counts as changed
	 * and its listeners (the viewers) are told that everything changed.
	 */
	public void replacePDDocument(PDDocument restored) {
		// The model is replaced before the listeners are notified, so they already see the
		// restored state.
		setImpl(restored);
		setChanged(true);
		triggerChangedAll();
	}

	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		PDDocument doc = getImpl();
		// Only clearing is passed on to the model. Setting true leaves the model's dirty flag as
		// it is.
		if (!changed && doc != null) {
			doc.setDirty(false);
		}
	}
}
