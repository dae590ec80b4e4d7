package de.obvara.pdf.app.design;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;

/**
 * Changes the annotations of one kind (subtype) the way an editor does: geometry, colors, line
 * width, copy/paste and deletion, keeping their appearance up to date.
 */
public interface IAnnotationDesigner {

	/**
	 * Add a copy of a transferable (from {@link #createTransferable}) to <code>page</code>.
	 */
	public PDAnnotation addTransferable(Object transferable, PDPage page) throws AnnotationDesignerException;

	/**
	 * A detached copy of <code>annotation</code> to paste later.
	 */
	public Object createTransferable(PDAnnotation annotation);

	/**
	 * Remove <code>annotation</code> from its page.
	 */
	public void deleteAnnotation(PDAnnotation annotation);

	public String getAnnotationLabel(PDAnnotation annotation);

	public float[] getBorderColor(PDAnnotation annotation);

	public float[] getFillColor(PDAnnotation annotation);

	/**
	 * The border width of <code>annotation</code>.
	 */
	public float getLineWidth(PDAnnotation annotation);

	public void setBorderColor(PDAnnotation annotation, float[] color);

	public void setFillColor(PDAnnotation annotation, float[] color);

	/**
	 * Set the border width and bring the appearance up to date.
	 */
	public void setLineWidth(PDAnnotation annotation, float width);

	public void setRect(PDAnnotation annotation, CDSRectangle rect);

	public boolean supportsBorderColor();

	/**
	 * Whether the fill color getter and setter apply to this kind.
	 */
	public boolean supportsFillColor();

	public boolean supportsRect();

	public boolean supportsResize();

	/**
	 * Whether annotations of this kind can be copied and pasted.
	 */
	public boolean supportsTransfer();
}
