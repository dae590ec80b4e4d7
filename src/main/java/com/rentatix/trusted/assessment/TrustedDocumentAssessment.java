/*
 * Document functor whose result is a new list of aspects to evaluate for the document; the list
 * holds one element, the general-information aspect.
 */
package com.rentatix.trusted.assessment;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

public class TrustedDocumentAssessment extends CommonDocumentFunctor {

	public static final String METHOD_ASSESSTRUSTED = "assessTrusted";

	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		List records = new ArrayList();		
		records.add(new AspectDocumentGeneral(document));
		return records;
	}
}
