package com.rentatix.report.base;

import com.rentatix.report.common.GenericDocumentReportCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.objectmodel.IMethod;

/**
 * Creates a report: performing it with "document" (the reported document, may be missing),
 * "model" (the report model, created from the document when missing) and "renderer" (the
 * renderer factory id or spec) gives the report document. A document type with an object model
 * method {@value #METHOD_DOCUMENTREPORTCREATOR} creates its reports itself (e.g. PDF reports
 * appended to the PDF); all others go to {@link GenericDocumentReportCreatorFactory}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocumentReportCreatorFactory extends CommonFactory<IFunctor> {

	public static final String ID = DocumentReportCreatorFactory.class.getName();

	public static final String METHOD_DOCUMENTREPORTCREATOR = "DocumentReportCreator"; //$NON-NLS-1$

	public DocumentReportCreatorFactory() {
		super();
		setId(ID);
	}

	@Override
	public IFunctor createInstance(IArgs args) {
		return new IFunctor() {
			public Object perform(IFunctorCall call) throws FunctorException {
				// Call args, when present, replace the creation args entirely rather than being
				// merged with them; if both are null an empty Args is used.
				IArgs callArgs = call.getArgs() == null ? argsOrEmpty(args) : call.getArgs();
				return createReport(callArgs);
			}
		};
	}

	private IArgs argsOrEmpty(IArgs args) {
		return args == null ? de.obvara.tools.functor.Args.create() : args;
	}

	/**
	 * Creates the report for the args.
	 */
	protected Object createReport(IArgs args) throws FunctorException {
		Object document = args.get("document"); //$NON-NLS-1$
		// A missing document or any value that is not an IDocument goes straight to the generic
		// creator.
		if (document instanceof IDocument) {
			IMethod method = DocumentDispatchingFactory.lookupMethod((IDocument) document, METHOD_DOCUMENTREPORTCREATOR);
			if (method != null) {
				try {
					// The document is the invocation target, and it receives the same args map,
					// document entry included.
					return ProcessorResults.resultOf(method.invoke(document, args));
				} catch (Exception e) {
					// Any exception thrown by the document's own creator is wrapped, and its
					// message may be null.
					throw new FunctorExecutionException(e.getMessage(), e);
				}
			}
		}
		// The args are passed on unchanged, so the generic creator sees the same "document",
		// "model" and "renderer" entries.
		return FunctorTools.perform(GenericDocumentReportCreatorFactory.ID, args);
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}
}
