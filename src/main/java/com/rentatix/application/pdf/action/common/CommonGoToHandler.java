/*
 * Carries out a GoTo action. It finds the target viewer through the subclass, takes the
 * destination either from the action dictionary's D entry or from the action object itself, and
 * resolves it against the viewer's document. It then switches the page and applies the
 * destination's display mode as a zoom and scroll. A missing viewer, destination or resolved
 * destination ends the action without change.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.viewer.model.EnumZoom;

import java.awt.geom.Rectangle2D;

public abstract class CommonGoToHandler extends CommonActionHandler {

	// the dictionary key to look for a GoTo D (destination)
	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	public void process(TriggerEvent triggerEvent, COSObject cosObject) {
		AbstractPDFViewer targetViewer = getTargetViewer(triggerEvent, cosObject);
		if (targetViewer == null)
			return;

		// Requires the target viewer's document to be a PDFDocument whose implementation is a
		// PDDocument.
		PDDocument pdDocument = (PDDocument) ((PDFDocument)targetViewer.getDocument()).getImpl();
		PDDestination destination;
		// For any other COS type, dest stays null when it reaches createFromCos.
		COSObject dest = null;
		if (cosObject instanceof COSDictionary) {
			dest = ((COSDictionary) cosObject).get(DK_D);
		} else if (cosObject instanceof COSString) {
			// support Destination as Dictionary or as String or as Name or as Array
			dest = cosObject;
		} else if (cosObject instanceof COSName) {
			dest = cosObject;
		} else if (cosObject instanceof COSArray) {
			dest = cosObject;
		}
		destination = (PDDestination) PDDestination.META.createFromCos(dest);
		if (destination == null)
			return;

		// Named destinations are looked up in the target document here; the result gives the page,
		// mode and numeric parameters.
		PDExplicitDestination explicitDestination = destination.getResolvedDestination(pdDocument);
		if (explicitDestination == null)
			return;

		// With no page, the current page stays shown, but the zoom and scroll below still apply.
		PDPage page = explicitDestination.getPage(pdDocument);
		if (page != null) {
			// set the page
			targetViewer.setPage(page);
		}
		// The visible rectangle is read after the page change and before any zoom change, and the
		// Fit modes use its size.
		Rectangle2D visibleRect = targetViewer.getVisibleRect();
		COSName displayMode = explicitDestination.getDisplayMode();
		float[] parameters = explicitDestination.getParameters();
		if (PDExplicitDestination.CN_DISPLAY_MODE_Fit.equals(displayMode) || PDExplicitDestination.CN_DISPLAY_MODE_FitB.equals(displayMode)) {
			targetViewer.setZoom(EnumZoom.FitPage);
		} else if (PDExplicitDestination.CN_DISPLAY_MODE_FitH.equals(displayMode) || PDExplicitDestination.CN_DISPLAY_MODE_FitBH.equals(displayMode)) {
			targetViewer.setZoom(EnumZoom.FitPageHorizontal);
			// FitH: parameter 0 is the top edge, so the rectangle ends there. With top 700 and
			// height 500, y is 200 and the rectangle spans 200 to 700.
			if (parameters != null && parameters.length > 0)
				targetViewer.scrollVisibleRectTo(new Rectangle2D.Double(0, parameters[0] - visibleRect.getHeight(), visibleRect.getWidth(), visibleRect.getHeight()));
		} else if (PDExplicitDestination.CN_DISPLAY_MODE_FitV.equals(displayMode) || PDExplicitDestination.CN_DISPLAY_MODE_FitBV.equals(displayMode)) {
			targetViewer.setZoom(EnumZoom.FitPageVertical);
			// FitV: parameter 0 is the left edge; y stays 0.
			if (parameters != null && parameters.length > 0)
				targetViewer.scrollVisibleRectTo(new Rectangle2D.Double(parameters[0], 0, visibleRect.getWidth(), visibleRect.getHeight()));
		} else if (PDExplicitDestination.CN_DISPLAY_MODE_FitR.equals(displayMode)) {
			// FitR needs four parameters, x1, y1, x2, y2. For 100, 200, 300, 500 the target starts
			// at 100,200 with width 200 and height 300, and it is both zoomed to fit and scrolled
			// into view.
			float x1 = parameters[0];
			float y1 = parameters[1];
			float x2 = parameters[2];
			float y2 = parameters[3];
			Rectangle2D.Double target = new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
			targetViewer.setScaleFitRect(target);
			targetViewer.scrollVisibleRectTo(target);
		} else if (PDExplicitDestination.CN_DISPLAY_MODE_XYZ.equals(displayMode)) {
			float left = parameters[0];
			float top = parameters[1];
			float zoomFactor = parameters[2];
			// XYZ: a zoom of 0 keeps the current scale, and the view still scrolls to the left/top
			// point given as a zero-size rectangle.
			if (zoomFactor != 0.0) {
				targetViewer.setScale(zoomFactor);
			}
			targetViewer.scrollVisibleRectTo(new Rectangle2D.Double(left, top, 0.0, 0.0));
		}
	}

	protected abstract AbstractPDFViewer getTargetViewer(TriggerEvent triggerEvent, COSObject cosObject);
}
