/*
 * Exposes an annotation's border color and line width to the generic border-modification feature
 * by delegating each get and set to the annotation's designer. The modification context is cast to
 * PDAnnotation, and the designer is looked up again on every call through the base class's
 * edit-mode rule.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.instrument.modification.IBorderSupport;

import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;

public class OFAnnotationBorderSupport extends DesignerBasedFeatureImpl implements
		IBorderSupport {

	public OFAnnotationBorderSupport(IApplicationWindow w) {
		super(w);
	}

	/**
	 * @see com.rentatix.instrument.modification.IBorderSupport#getBorderColor(java.lang.Object)
	 */
	@Override
	public float[] getBorderColor(Object modificationContext) {
		// These accessors use the designer without a null check, so they rely on supports having
		// accepted this annotation first; in edit mode a non-markup annotation yields no designer.
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		return designer.getBorderColor(annotation);
	}

	/**
	 * @see com.rentatix.instrument.modification.IBorderSupport#getLineWidth(java.lang.Object)
	 */
	@Override
	public float getLineWidth(Object modificationContext) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		return designer.getLineWidth(annotation);
	}

	/**
	 * @see com.rentatix.instrument.modification.IBorderSupport#setBorderColor(java.lang.Object,
	 *      float[])
	 */
	@Override
	public void setBorderColor(Object modificationContext, float[] components) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		designer.setBorderColor(annotation, components);
	}

	/**
	 * @see com.rentatix.instrument.modification.IBorderSupport#setLineWidth(java.lang.Object,
	 *      float)
	 */
	@Override
	public void setLineWidth(Object modificationContext, float width) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		designer.setLineWidth(annotation, width);
	}

	/**
	 * Only border-color support is checked, so line width is offered for exactly those designers
	 * that support border color.
	 */
	@Override
	protected boolean supports(PDAnnotation annotation, IAnnotationDesigner designer) {
		return designer.supportsBorderColor();
	}

}
