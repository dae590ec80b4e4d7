package com.rentatix.application.pdf.annotation.common;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;
import com.rentatix.application.pdf.annotation.tool.PopupAnnotationWindow;
import com.rentatix.application.pdf.common.AbstractPDFViewer;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.common.ViewerTools;

/**
 * Handler for text annotations (notes): activating a note opens its popup in the
 * {@link PopupAnnotationWindow} over the viewer of its document.
 */
public class TextAnnotationHandler extends AbstractAnnotationHandler {

	public static final COSName CN_Subtype_Text = COSName.constant("Text"); //$NON-NLS-1$

	public COSName getAnnotationType() {
		return CN_Subtype_Text;
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		super.mouseReleased(event, annotation);
		PDPopupAnnotation popup = ((PDMarkupAnnotation) annotation).getPopup();
		IViewer viewer = ViewerTools.getViewer(annotation.getDoc());
		if (popup != null && viewer instanceof AbstractPDFViewer) {
			PopupAnnotationWindow.create((AbstractPDFViewer) viewer, popup).open();
		}
	}
}
