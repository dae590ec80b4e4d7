package com.rentatix.trusted.assessment;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The trusted assessment of a document: performing it collects the document's aspects (the
 * list of statements the trusted viewer shows). The document type's own assessment (its object
 * model method {@value TrustedDocumentAssessment#METHOD_ASSESSTRUSTED}) is used where the type
 * has one, else the general one ({@link TrustedDocumentAssessment}).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TrustedAssessment extends CommonDocumentProcessor implements ITrustedAssessment, IFunctor {

	public TrustedAssessment(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * The aspects of the document, computed once per run.
	 */
	protected List assess(IArgs args) throws FunctorException {
		IDocument document = getDocument();
		if (document == null) {
			throw new FunctorExecutionException("no document"); //$NON-NLS-1$
		}
		Object records;
		try {
			// Any exception from the document's own method falls back to the general assessment.
			// The document is put into a copy of the args for that assessment.
			records = document.invoke(TrustedDocumentAssessment.METHOD_ASSESSTRUSTED, args);
		} catch (Exception e) {
			IArgs callArgs = args.copy();
			callArgs.put("document", document); //$NON-NLS-1$
			records = new TrustedDocumentAssessment().perform(new FunctorCall(document, callArgs));
		}
		List result = new ArrayList();
		// The result is normalized to a list. A collection is flattened one level, a single object
		// becomes a one-element list, and null gives an empty list.
		if (records instanceof Collection) {
			result.addAll((Collection) records);
		} else if (records != null) {
			result.add(records);
		}
		return result;
	}

	@Override
	protected void basicRun() throws Exception {
		// Both entry points store the list as the result; only a run also calls ok().
		setResult(assess(getArgs()));
		ok();
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		// A null call, or a call with null args, runs with empty args.
		IArgs args = call == null || call.getArgs() == null ? Args.create() : call.getArgs();
		List result = assess(args);
		setResult(result);
		return result;
	}
}
