/*
 * Edits the geometry, colors and line width of annotations of one kind, and copies or deletes
 * them. Each setter changes the annotation dictionary and then asks AppearanceCreatorTools to
 * rebuild the appearance. Copies made by createTransferable feed addTransferable, which adds a
 * fresh copy to the target page. The fill and transfer flags switch fill color support and copying
 * on or off per kind.
 */
package de.obvara.pdf.app.design;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;

/**
 * The designer of the annotations of one kind: geometry and colors are set in the annotation
 * dictionary and the appearance is created anew; copies are deep copies without the page and
 * popup references.
 */
public class CommonAnnotationDesigner implements IAnnotationDesigner {

	private static final COSName DK_IC = COSName.constant("IC"); //$NON-NLS-1$

	private static final COSName DK_BS = COSName.constant("BS"); //$NON-NLS-1$

	private static final COSName DK_W = COSName.constant("W"); //$NON-NLS-1$

	private static final COSName DK_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	private final boolean fill;

	private final boolean transfer;

	/**
	 * @param fill
	 *            whether the kind has an interior color
	 * @param transfer
	 *            whether annotations of the kind can be copied
	 */
	public CommonAnnotationDesigner(boolean fill, boolean transfer) {
		this.fill = fill;
		this.transfer = transfer;
	}

	@Override
	public PDAnnotation addTransferable(Object transferable, PDPage page) throws AnnotationDesignerException {
		// Rejects objects that are not annotations and kinds built with transfer false; the
		// registry builds the Widget designer that way, so widgets are never pasted.
		if (!(transferable instanceof PDAnnotation) || !transfer) {
			throw new AnnotationDesignerException("can't paste " + transferable); //$NON-NLS-1$
		}
		// Each paste makes a new deep copy, so one transferable can be pasted several times as
		// separate annotations.
		PDAnnotation copy = (PDAnnotation) createTransferable((PDAnnotation) transferable);
		page.addAnnotation(copy);
		return copy;
	}

	@Override
	public Object createTransferable(PDAnnotation annotation) {
		// the references to page and popup are dropped before the deep copy
		COSObject shallow = annotation.cosGetObject().copyShallow();
		COSDictionary dict = shallow.asDictionary();
		dict.remove(PDAnnotation.DK_P);
		dict.remove(DK_Popup);
		// /NM is removed as well, so the copy does not carry the source's name.
		dict.remove(PDAnnotation.DK_NM);
		return PDAnnotation.META.createFromCos(shallow.copyDeep());
	}

	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		PDPage page = PDAnnotationTools.getPage(annotation);
		// An annotation that is on no page is left alone.
		if (page == null) {
			return;
		}
		COSObject popup = annotation.cosGetField(DK_Popup);
		page.removeAnnotation(annotation);
		// The popup, when /Popup is a dictionary, is removed from the same page as its parent.
		if (popup != null && popup.asDictionary() != null) {
			PDAnnotation popupAnnotation = (PDAnnotation) PDAnnotation.META.createFromCos(popup);
			if (popupAnnotation != null) {
				page.removeAnnotation(popupAnnotation);
			}
		}
	}

	@Override
	public String getAnnotationLabel(PDAnnotation annotation) {
		return annotation.getSubtypeLabel();
	}

	@Override
	public float[] getBorderColor(PDAnnotation annotation) {
		return annotation.getColor();
	}

	@Override
	public float[] getFillColor(PDAnnotation annotation) {
		COSArray color = annotation.cosGetField(DK_IC).asArray();
		// A missing or non-array /IC gives null, meaning no fill color.
		return color == null ? null : color.toFloatArray();
	}

	@Override
	public float getLineWidth(PDAnnotation annotation) {
		// The width comes from /BS /W first, then from the third element of /Border, else 1.
		// Example: no /BS and /Border [0 0 2] gives 2.
		COSDictionary bs = annotation.cosGetField(DK_BS).asDictionary();
		if (bs != null && bs.get(DK_W).asNumber() != null) {
			return bs.get(DK_W).asNumber().floatValue();
		}
		COSArray border = annotation.cosGetField(PDAnnotation.DK_Border).asArray();
		if (border != null && border.size() >= 3 && border.get(2).asNumber() != null) {
			return border.get(2).asNumber().floatValue();
		}
		return 1;
	}

	@Override
	public void setBorderColor(PDAnnotation annotation, float[] color) {
		annotation.setColor(color);
		// Nothing is rebuilt while creation is suspended for the annotation, so several changes
		// between suspend and resume rebuild the appearance once.
		AppearanceCreatorTools.createAppearance(annotation);
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] color) {
		annotation.cosSetField(DK_IC, color == null ? null : COSArray.createWith(color));
		AppearanceCreatorTools.createAppearance(annotation);
	}

	@Override
	public void setLineWidth(PDAnnotation annotation, float width) {
		COSDictionary bs = annotation.cosGetField(DK_BS).asDictionary();
		if (bs == null) {
			// A missing /BS is created, so a width set here takes precedence over /Border in
			// getLineWidth.
			bs = COSDictionary.create();
			annotation.cosSetField(DK_BS, bs);
		}
		bs.put(DK_W, COSFixed.create(width));
		AppearanceCreatorTools.createAppearance(annotation);
	}

	@Override
	public void setRect(PDAnnotation annotation, CDSRectangle rect) {
		annotation.setRectangle(rect);
		AppearanceCreatorTools.createAppearance(annotation);
	}

	@Override
	public boolean supportsBorderColor() {
		return true;
	}

	@Override
	public boolean supportsFillColor() {
		// In the registry's defaults this is true only for Square, Circle and Polygon.
		return fill;
	}

	@Override
	public boolean supportsRect() {
		return true;
	}

	@Override
	public boolean supportsResize() {
		return true;
	}

	@Override
	public boolean supportsTransfer() {
		return transfer;
	}
}
