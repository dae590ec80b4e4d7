package de.obvara.stage.trusted.pdf.check;

import com.rentatix.application.pdf.annotation.tool.AnnotationMarker;
import de.obvara.viewer.common.ViewerTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.ActionAdapter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * Action that marks one annotation in the viewer of its document, keeping at most one marker per
 * document.
 */
public class ShowPDAnnotation extends ActionAdapter {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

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
	 * Builds a fresh document from the annotation's document locator on every call, so perform
	 * gets a separate instance each time it calls this. Returns null if the locator cannot be
	 * opened.
	 */
	public IDocument getDocument() {
		// temporary document
		PDDocument document = PDDocument.createFromCos(getCOSAnnotation()
				.getDoc());
		try {
			return DocumentTools.createFromLocator(
					document.getLocator(), Args.create());
		} catch (IOException e) {
			return null;
		}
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
		// No viewer for the document means there is nothing to mark, so the action does nothing.
		IViewer viewer = ViewerTools.getViewer(getDocument());
		if (viewer == null) {
			return null;
		}
		AnnotationMarker marker = (AnnotationMarker) getDocument()
				.getAttribute(ATTR_SHOWANNO);
		// Disposes any earlier marker first, so only one annotation is marked at a time.
		if (marker != null) {
			marker.dispose();
		}
		marker = new AnnotationMarker(getPDAnnotation(), viewer);
		getDocument().setAttribute(ATTR_SHOWANNO, marker);
		return null;
	}

}
