/*
 * Functor whose basicPerform wraps the given document in a new PDFActiveDoc and returns it.
 */
package com.rentatix.activedoc.pdf;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

public class PDFActiveDocCreateFunctor extends CommonDocumentFunctor {

	public PDFActiveDocCreateFunctor() {
		super();
	}

	@Override
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		// Each call builds a fresh wrapper, and args is never read.
		return new PDFActiveDoc(document);
	}
}
