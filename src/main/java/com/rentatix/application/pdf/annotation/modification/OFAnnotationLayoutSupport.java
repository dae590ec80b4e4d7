/*
 * Exposes an annotation's rectangle to the generic layout-modification feature. Reading the
 * rectangle goes straight to the annotation, while the resize check and writes go through the
 * annotation's designer.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.instrument.modification.ILayoutSupport;

import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDAnnotation;

import java.awt.geom.Rectangle2D;

public class OFAnnotationLayoutSupport extends DesignerBasedFeatureImpl implements
		ILayoutSupport {

	public OFAnnotationLayoutSupport(IApplicationWindow w) {
		super(w);
	}

	/**
	 * @see com.rentatix.instrument.modification.ILayoutSupport#getRectangle(java.lang.Object)
	 */
	public Rectangle2D getRectangle(Object modificationContext) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		// No designer is needed to read the rectangle; it is returned in normalized form.
		return annotation.getRectangle().toNormalizedRectangle();
	}

	/**
	 * @see com.rentatix.instrument.modification.ILayoutSupport#isResizeable(java.lang.Object)
	 */
	public boolean isResizeable(Object modificationContext) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		// Resizing is a designer capability separate from rectangle support, so an annotation
		// accepted by supports may still report false here.
		return designer.supportsResize();
	}

	/**
	 * @see com.rentatix.instrument.modification.ILayoutSupport#setRectangle(java.lang.Object,
	 *      java.awt.geom.Rectangle2D)
	 */
	public void setRectangle(Object modificationContext, Rectangle2D rectangle) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		// The incoming rectangle is normalized before the designer stores it, matching the
		// normalized form the getter returns.
		designer.setRect(annotation, new CDSRectangle(rectangle).normalize());
	}

	@Override
	protected boolean supports(PDAnnotation annotation, IAnnotationDesigner designer) {
		// The layout feature requires the designer to support setting the rectangle.
		return designer.supportsRect();
	}

}
