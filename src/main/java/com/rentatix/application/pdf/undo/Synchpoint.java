package com.rentatix.application.pdf.undo;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;

import com.rentatix.document.pdf.PDFDocument;

import java.util.Date;

/**
 * A saved state of a PDF document within its {@link DocumentSession}, set before a change under
 * a label ("Duplicate annotation", "Rotate pages" ...). {@link #rollback()} puts the document
 * back into this state: the PDF document of the viewer gets the restored PDF model, its viewers
 * are told that everything changed.
 */
public class Synchpoint {

	private final Date created = new Date();

	private final String label;

	private final DocumentSession session;

	private final byte[] snapshot;

	private final IViewer viewer;

	protected Synchpoint(DocumentSession session, IViewer viewer, String label, byte[] snapshot) {
		this.session = session;
		this.viewer = viewer;
		this.label = label;
		this.snapshot = snapshot;
	}

	public Date getCreated() {
		// Date is mutable; the copy keeps callers from changing the creation time.
		return new Date(created.getTime());
	}

	public String getLabel() {
		return label;
	}

	public DocumentSession getSession() {
		return session;
	}

	public IViewer getViewer() {
		return viewer;
	}

	/**
	 * Restores the state of this synchpoint; this and all later synchpoints are gone afterwards.
	 *
	 * @return false when the state could not be restored (the document is left as it is)
	 */
	public boolean rollback() {
		// Without a viewer, or when it shows no PDFDocument, there is nowhere to put the restored
		// model; nothing is changed.
		IDocument document = viewer == null ? null : viewer.getDocument();
		if (!(document instanceof PDFDocument)) {
			return false;
		}
		PDFDocument pdfDocument = (PDFDocument) document;
		COSDocument current = session.getDocument();
		COSDocument restored;
		try {
			// Parsed before touching the session: if the snapshot can't be read, this and the
			// later synchpoints stay and the document is unchanged.
			restored = COSDocument.createFromBytes(snapshot, current.getLocator(), null);
		} catch (Exception e) {
			return false;
		}
		// Synchpoints are trimmed and the session moved before the viewer's document gets the
		// model, so a get() on the restored document finds this session already trimmed.
		session.removeFrom(this);
		session.rebind(restored);
		pdfDocument.replacePDDocument(PDDocument.createFromCos(restored));
		return true;
	}

	@Override
	public String toString() {
		return "Synchpoint " + label; //$NON-NLS-1$
	}
}
