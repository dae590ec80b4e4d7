/*
 * Exposes an annotation's fill color to the generic fill-modification feature by delegating get
 * and set to the designer found for the annotation, with one lookup per call.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.instrument.modification.IFillSupport;

import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;

public class OFAnnotationFillSupport extends DesignerBasedFeatureImpl implements
		IFillSupport {

	public OFAnnotationFillSupport(IApplicationWindow w) {
		super(w);
	}

	/**
	 * @see com.rentatix.instrument.modification.IFillSupport#getFillColor(java.lang.Object)
	 */
	@Override
	public float[] getFillColor(Object modificationContext) {
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		return designer.getFillColor(annotation);
	}

	@Override
	public void setFillColor(Object modificationContext, float[] components) {
		// As with the getter, the designer is used without a null check and relies on supports
		// having accepted the annotation.
		PDAnnotation annotation = (PDAnnotation) modificationContext;
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		designer.setFillColor(annotation, components);
	}

	@Override
	protected boolean supports(PDAnnotation annotation, IAnnotationDesigner designer) {
		// Annotations whose designer lacks fill-color support are rejected, so the fill feature is
		// not offered for them.
		return designer.supportsFillColor();
	}

}
