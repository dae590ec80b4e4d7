/*
 * Assessment functor for text documents: it returns a list holding a CollectMisc check over the
 * document and an Aspect whose label, icon and implementation come from a TextViewerControl.
 */
package de.obvara.stage.trusted.text.app;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.document.text.ITextDocument;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.stage.trusted.text.check.CollectMisc;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

public class TrustedTextAssessment extends CommonDocumentFunctor {

	/**
	 * The cast assumes a text document; any other IDocument fails with a ClassCastException before
	 * anything is collected.
	 */
	protected Object basicPerform(IDocument iDocument, IArgs args)
			throws FunctorException {
		List<Object> resultList = new ArrayList<Object>();
		// really ugly cast here
		ITextDocument document = (ITextDocument) iDocument;
		resultList.add(new CollectMisc(document));
		// the visual part
		Aspect aspect = new Aspect(document);
		TextViewerControl control = new TextViewerControl();
		// add the binding for the new aspect
		aspect.setLabel(control.getLabel());
		aspect.setIconName(control.getIconName());
		aspect.setImpl(control);
		resultList.add(aspect);
		return resultList;
	}

}
