package com.rentatix.application.pdf.annotation.common;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;
import com.rentatix.application.pdf.annotation.tool.PopupAnnotationWindow;
import com.rentatix.application.pdf.common.AbstractPDFViewer;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.common.ViewerTools;

import java.awt.geom.Rectangle2D;

/**
 * Handler for text annotations (notes): activating a note opens its popup in the
 * {@link PopupAnnotationWindow} over the viewer of its document; a note without a popup gets one
 * beside it that is kept with the note only while the document is open (not stored in the PDF).
 */
public class TextAnnotationHandler extends AbstractAnnotationHandler {

	public static final COSName CN_Subtype_Text = COSName.constant("Text"); //$NON-NLS-1$

	/** Size (page units) of the popup shown for a note without one. */
	private static final double POPUP_WIDTH = 200;

	private static final double POPUP_HEIGHT = 100;

	public COSName getAnnotationType() {
		return CN_Subtype_Text;
	}

	/**
	 * The note's popup; for a note without one, a popup of its own (its parent is the note, so it
	 * shows the note's contents) right of the note, made once and kept as the note's attribute.
	 */
	protected PDPopupAnnotation getPopup(PDMarkupAnnotation note) {
		PDPopupAnnotation popup = note.getPopup();
		if (popup == null) {
			// Reuses the popup made by an earlier call, so repeated clicks show the same popup.
			popup = (PDPopupAnnotation) note.getAttribute(PDPopupAnnotation.class);
		}
		if (popup == null) {
			popup = (PDPopupAnnotation) PDPopupAnnotation.META.createNew();
			popup.cosSetField(PDPopupAnnotation.DK_Parent, note.cosGetObject());
			Rectangle2D rect = note.getRectangle().toNormalizedRectangle();
			// Beside the note with top edges aligned: a note from (10,20) to (50,80) gets a popup
			// from (50,-20) to (250,80).
			popup.setRectangle(new CDSRectangle(rect.getMaxX(), rect.getMaxY() - POPUP_HEIGHT,
					rect.getMaxX() + POPUP_WIDTH, rect.getMaxY()));
			note.setAttribute(PDPopupAnnotation.class, popup);
		}
		return popup;
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		// The note's own action runs first, then the popup opens.
		super.mouseReleased(event, annotation);
		IViewer viewer = ViewerTools.getViewer(annotation.getDoc());
		if (viewer instanceof AbstractPDFViewer) {
			// Other viewers get only the action. An annotation that is not a PDMarkupAnnotation
			// throws ClassCastException here.
			PopupAnnotationWindow.create((AbstractPDFViewer) viewer, getPopup((PDMarkupAnnotation) annotation)).open();
		}
	}
}
