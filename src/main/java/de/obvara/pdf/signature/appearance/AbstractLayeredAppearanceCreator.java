package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Creates signature appearances in the layered form viewers know: the normal appearance paints
 * the form FRM, which paints the layers n0 (background, empty) and n2 (the contents a subclass
 * draws: text, graphics).
 */
public abstract class AbstractLayeredAppearanceCreator<T extends AbstractTextElement> implements IAppearanceCreator {

	/**
	 * The resource name by which the normal appearance refers to the layer form.
	 */
	private static final COSName CN_FRM = COSName.constant("FRM"); //$NON-NLS-1$

	private T text;

	private boolean embedFonts;

	/**
	 * A new form of <code>bbox</code> for the document of <code>annotation</code>.
	 */
	protected PDForm createForm(PDAnnotation annotation, Rectangle2D bbox) {
		PDForm form = (PDForm) PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(bbox));
		// In a document the forms are made indirect so the appearance can refer to them; without
		// one they stay direct.
		COSDocument doc = annotation.cosGetDoc();
		if (doc != null) {
			doc.makeIndirect(form.cosGetObject());
		}
		return form;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void createAppearance(PDAnnotation annotation, Map args) {
		// Normalizing keeps the size positive when the rectangle's corners are given swapped; the
		// forms start at 0,0.
		Rectangle2D rect = annotation.getRectangle().toNormalizedRectangle();
		Rectangle2D bbox = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());
		PDWidgetAnnotation widget = annotation instanceof PDWidgetAnnotation ? (PDWidgetAnnotation) annotation : null;
		// Set before any drawing so the text element takes the embedded font on first use.
		if (embedFonts && text != null && annotation.getDoc() != null) {
			text.setEmbeddingFontFactory(FontOutlet.get().lookupFontFactory(annotation.getDoc()));
		}

		// n0 has a fixed 100 by 100 box that FRM scales to bbox; a 200 by 50 widget scales it by 2
		// and 0.5.
		PDForm n0 = createForm(annotation, new Rectangle2D.Double(0, 0, 100, 100));
		CSCreator cs0 = CSCreator.createNew(n0);
		cs0.close();
		// The generated content is replaced by the blank marker, so n0 paints nothing.
		n0.setBytes("% DSBlank\n".getBytes()); //$NON-NLS-1$

		PDForm n2 = createForm(annotation, bbox);
		CSCreator cs2 = CSCreator.createNew(n2);
		drawContents(cs2, widget, bbox);
		cs2.close();

		PDForm frm = createForm(annotation, bbox);
		CSCreator csFrm = CSCreator.createNew(frm);
		// The scale sits between save and restore so it does not reach n2, which is already sized
		// to bbox.
		csFrm.saveState();
		csFrm.transform(AffineTransform.getScaleInstance(bbox.getWidth() / 100, bbox.getHeight() / 100));
		csFrm.doXObject(n0);
		csFrm.restoreState();
		csFrm.doXObject(n2);
		csFrm.close();

		PDForm normal = createForm(annotation, bbox);
		CSCreator cs = CSCreator.createNew(normal);
		cs.doXObject(frm);
		cs.close();

		// Renaming runs after the contents are closed, because it edits the written content bytes
		// and resource keys.
		renameXObject(frm, "n0", n0); //$NON-NLS-1$
		renameXObject(frm, "n2", n2); //$NON-NLS-1$
		renameXObject(normal, CN_FRM.stringValue(), frm);

		// A fresh dictionary replaces any earlier appearance of the annotation, other states
		// included.
		COSDictionary ap = COSDictionary.create();
		ap.put(PDAppearance.DK_N, normal.cosGetObject());
		annotation.cosSetField(PDAnnotation.DK_AP, ap);
	}

	/**
	 * Draw the contents (the n2 layer) into <code>bbox</code>.
	 */
	protected abstract void drawContents(CSCreator cs, PDWidgetAnnotation widget, Rectangle2D bbox);

	public T getText() {
		return text;
	}

	/**
	 * Whether the text is set in an embedded font.
	 */
	public boolean isEmbedFonts() {
		return embedFonts;
	}

	/**
	 * Called after the text is drawn; nothing by default.
	 */
	protected void postProcessText(CSCreator cs) {
	}

	/**
	 * Give <code>xobject</code> the conventional resource name <code>name</code> in
	 * <code>form</code> (the content refers to it by that name).
	 */
	private static void renameXObject(PDForm form, String name, PDForm xobject) {
		de.obvara.pdf.pd.PDResources resources = form.getResources();
		COSDictionary xobjects = resources.cosGetResources(de.obvara.pdf.pd.PDResources.CN_RT_XObject);
		if (xobjects == null) {
			return;
		}
		// Keys are copied first because the dictionary changes in the loop; only "/key Do" in the
		// content is rewritten, and a key already equal to name is left alone.
		for (COSName key : xobjects.keySet().toArray(new COSName[0])) {
			if (xobjects.get(key).cosGetBase() == xobject.cosGetObject().cosGetBase() && !key.stringValue().equals(name)) {
				String content = new String(form.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
				content = content.replace("/" + key.stringValue() + " Do", "/" + name + " Do"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				xobjects.remove(key);
				xobjects.put(COSName.create(name), xobject.cosGetObject());
				form.setBytes(content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setText(T text) {
		this.text = text;
	}
}
