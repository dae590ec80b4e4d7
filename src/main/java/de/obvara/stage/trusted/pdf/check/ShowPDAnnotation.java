/*
 * Action that highlights a PDF annotation in the viewer already showing its document. It keeps
 * only the annotation's indirect object and resolves the PD document and viewer on demand. perform
 * replaces any earlier highlight with a new AnnotationMarker, which it stores on the viewer's
 * document under a fixed attribute.
 */
package de.obvara.stage.trusted.pdf.check;

import com.rentatix.application.pdf.annotation.tool.AnnotationMarker;
import de.obvara.viewer.common.ViewerTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.ActionAdapter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class ShowPDAnnotation extends ActionAdapter {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which the current AnnotationMarker is stored on the viewer document, so that a
	 * later perform can find and dispose it.
	 */
	private static final Attribute ATTR_SHOWANNO = new Attribute(
			"annotation");

	private final COSIndirectObject cosAnnotation;

	public ShowPDAnnotation(COSIndirectObject cosAnnotation) {
		super();
		this.cosAnnotation = cosAnnotation;
	}

	public COSIndirectObject getCOSAnnotation() {
		return cosAnnotation;
	}

	/**
	 * The document of the viewer that shows the annotation's document, or null if no viewer shows
	 * it.
	 */
	public IDocument getDocument() {
		PDDocument document = PDDocument.createFromCos(getCOSAnnotation()
				.getDoc());
		IViewer viewer = document == null ? null : ViewerTools.getViewer(document);
		return viewer == null ? null : viewer.getDocument();
	}

	public String getLabel() {
		return Msg.getString("ShowPDAnnotation.label");
	}

	public PDAnnotation getPDAnnotation() {
		COSObject cosValue = getCOSAnnotation().dereference();
		return (PDAnnotation) PDAnnotation.META.createFromCos(cosValue);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IDocument document = getDocument();
		IViewer viewer = document == null ? null : ViewerTools.getViewer(document);
		// No viewer shows the document, or no PD document could be built, so there is nothing to
		// mark.
		if (viewer == null) {
			return null;
		}
		// The previous marker is disposed before the attribute is overwritten, since afterwards
		// nothing here holds a reference to it.
		AnnotationMarker marker = (AnnotationMarker) document
				.getAttribute(ATTR_SHOWANNO);
		if (marker != null) {
			marker.dispose();
		}
		marker = new AnnotationMarker(getPDAnnotation(), viewer);
		document.setAttribute(ATTR_SHOWANNO, marker);
		return null;
	}

}
