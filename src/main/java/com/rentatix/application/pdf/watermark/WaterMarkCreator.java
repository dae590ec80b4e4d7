package com.rentatix.application.pdf.watermark;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.attribute.Attribute;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

/**
 * Stamps the "unlicensed" watermark onto the pages of a PDF document: what the application does
 * to documents it changed or created without the licence for it. Every page is marked once (a
 * page added later is marked on the next call); the document counts as changed afterwards.
 */
public class WaterMarkCreator {

	private static final Attribute ATTR_MARKED = new Attribute(WaterMarkCreator.class.getName() + ".marked");

	/**
	 * Swapped with set(), e.g. for a creator with other text; there is no locking, so set it
	 * before marking starts.
	 */
	private static WaterMarkCreator ACTIVE = new WaterMarkCreator();

	public static WaterMarkCreator get() {
		return ACTIVE;
	}

	public static void set(WaterMarkCreator creator) {
		ACTIVE = creator;
	}

	protected WaterMarkCreator() {
		super();
	}

	/**
	 * Marks the PDF document; other documents are left alone.
	 *
	 * @return whether a page was marked
	 */
	public boolean doMark(IDocument document) {
		if (document == null || !(document.getImpl() instanceof PDDocument)) {
			return false;
		}
		boolean marked;
		try {
			marked = doMark((PDDocument) document.getImpl());
		} catch (IOException e) {
			return false;
		}
		// Only a CommonDocument has change flags; any other document just gets its pages marked.
		if (marked && document instanceof CommonDocument) {
			((CommonDocument<?>) document).setChanged(true);
			((CommonDocument<?>) document).triggerChangedAll();
		}
		return marked;
	}

	/**
	 * Marks every page not yet marked.
	 */
	@SuppressWarnings("unchecked")
	public boolean doMark(PDDocument document) throws IOException {
		COSDocument cosDoc = document.cosGetDoc();
		Set<Object> done;
		synchronized (cosDoc) {
			// Locked on the COS document so two first calls share one set of marked pages.
			done = (Set<Object>) cosDoc.getAttribute(ATTR_MARKED);
			if (done == null) {
				// Identity set over page dictionaries: a page counts as marked by its object, not
				// its position or content. It is synchronized so concurrent calls add each page
				// only once.
				done = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
				cosDoc.setAttribute(ATTR_MARKED, done);
			}
		}
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = cosDoc.cosGetPDFBox();
		boolean marked = false;
		for (PDPage page : pdfbox.getPages()) {
			// add() is false for a page already marked, so each page is stamped once across all
			// calls.
			if (done.add(page.getCOSObject())) {
				markPage(pdfbox, page);
				marked = true;
			}
		}
		if (marked) {
			document.setDirty(true);
		}
		return marked;
	}

	public String getText() {
		return PACKAGE.Messages.getString("WaterMarkCreator.text"); //$NON-NLS-1$
	}

	/**
	 * Writes the text diagonally across the page, light grey and half transparent, over the
	 * page's content.
	 */
	protected void markPage(org.apache.pdfbox.pdmodel.PDDocument pdfbox, PDPage page) throws IOException {
		PDRectangle box = page.getCropBox();
		String text = getText();
		PDType1Font font = PDType1Font.HELVETICA_BOLD;
		float diagonal = (float) Math.hypot(box.getWidth(), box.getHeight());
		float textWidth1pt = font.getStringWidth(text) / 1000f;
		// Text fills 80% of the diagonal, capped at 72 pt. For a 595 × 842 crop box the diagonal
		// is about 1031; with a 1 pt text width of 20 that gives 41.2 pt. Empty text (width 0)
		// falls back to 48.
		float fontSize = textWidth1pt <= 0 ? 48 : Math.min(72, 0.8f * diagonal / textWidth1pt);
		PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
		gs.setNonStrokingAlphaConstant(0.35f);
		// Appended, compressed, with the context reset, so the page's own graphics state does not
		// leak into the mark.
		try (PDPageContentStream cs = new PDPageContentStream(pdfbox, page, AppendMode.APPEND, true, true)) {
			cs.saveGraphicsState();
			cs.setGraphicsStateParameters(gs);
			cs.setNonStrokingColor(0.6f, 0.6f, 0.6f);
			cs.beginText();
			cs.setFont(font, fontSize);
			// This is the angle of the crop box's diagonal from the lower left to the upper right
			// corner.
			double angle = Math.atan2(box.getHeight(), box.getWidth());
			float cx = box.getLowerLeftX() + box.getWidth() / 2;
			float cy = box.getLowerLeftY() + box.getHeight() / 2;
			float half = textWidth1pt * fontSize / 2;
			Matrix matrix = Matrix.getRotateInstance(angle, cx, cy);
			// Rotated around the page centre, then shifted back by half the text width and about a
			// third of the font size so the text's middle sits on the centre.
			matrix.translate(-half, -fontSize / 3);
			cs.setTextMatrix(matrix);
			cs.showText(text);
			cs.endText();
			cs.restoreGraphicsState();
		}
	}
}
