/*
 * Provides the shared base for annotation feature implementations by finding the designer
 * registered for an annotation's subtype and deciding whether the feature applies. An object
 * passes supports only if it is an annotation, a designer is found for it, the designer accepts
 * the annotation's document when it checks document rights, and the subclass hook agrees.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.pdf.annotation.tool.AnnotationToolTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.design.IDocumentRightSupport;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.feature.IObjectFeatureImpl;

public class DesignerBasedFeatureImpl implements IObjectFeatureImpl {
	private IApplicationWindow window;

	protected DesignerBasedFeatureImpl(IApplicationWindow w) {
		this.window = w;
	}

	/**
	 * @return Returns the window.
	 */
	public IApplicationWindow getWindow() {
		return window;
	}

	/**
	 * In the window's edit mode a non-markup annotation gets no designer (null), which makes
	 * supports reject it; otherwise the designer comes from the registry by the annotation's COS
	 * subtype.
	 */
	protected IAnnotationDesigner lookupAnnotationDesigner(PDAnnotation annotation) {
		if (AnnotationToolTools.isEditMode(getWindow())) {
			if (!annotation.isMarkupAnnotation()) {
				return null;
			}
		}
		return AnnotationDesignerRegistry.get()
				.lookupAnnotationDesigner(annotation.cosGetSubtype());
	}

	/**
	 * @see de.obvara.tools.feature.IObjectFeatureImpl#supports(java.lang.Object)
	 */
	public boolean supports(Object featureContext) {
		if (featureContext instanceof PDAnnotation) {
			PDAnnotation annotation = (PDAnnotation) featureContext;
			IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
			if (designer == null) {
				return false;
			}
			if (designer instanceof IDocumentRightSupport) {
				if (!((IDocumentRightSupport) designer).supports(annotation.getDoc())) {
					return false;
				}
			}
			return supports(annotation, designer);
		}
		return false;
	}

	/**
	 * Hook for subclasses to require a specific designer capability; the base accepts every
	 * annotation that passed the checks in supports.
	 */
	protected boolean supports(PDAnnotation annotation, IAnnotationDesigner designer) {
		return true;
	}
}
