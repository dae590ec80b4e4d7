/*
 * Builds functors that create a new document of the type named in the args and, unless "silent" is
 * set, open it in a viewer before returning it. I/O failures and an unknown type both surface as
 * FunctorExecutionException.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.viewer.common.ViewerTools;

import java.io.IOException;

/**
 * Creates a new document of the type "documentType" (a PDF document when missing) from the
 * args (page size, count ...) and shows it in its viewer; the document is the result.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocumentCreatorFactory extends CommonFactory<IFunctor> {

	public static final String ID = DocumentCreatorFactory.class.getName();

	public static final String DEFAULT_DOCUMENTTYPE = "com.rentatix.document.pdf.PDFDocumentType"; //$NON-NLS-1$

	public DocumentCreatorFactory() {
		super();
		setId(ID);
	}

	@Override
	public IFunctor createInstance(final IArgs args) {
		return new IFunctor() {
			public Object perform(IFunctorCall call) throws FunctorException {
				// When the call carries args they replace the creation args entirely; the two are
				// not merged, so a key given only at creation is lost for such a call.
				IArgs callArgs = call.getArgs() != null ? call.getArgs() : args;
				String type = ArgTools.getString(callArgs, "documentType", DEFAULT_DOCUMENTTYPE); //$NON-NLS-1$
				try {
					IDocument document = DocumentTools.createNew(type, callArgs);
					// A null result is reported as an unknown type rather than returned.
					if (document == null) {
						throw new FunctorExecutionException("no document type " + type); //$NON-NLS-1$
					}
					if (!ArgTools.getBool(callArgs, "silent", false)) { //$NON-NLS-1$
						ViewerTools.open(document);
					}
					return document;
				} catch (IOException e) {
					throw new FunctorExecutionException(e.getMessage(), e);
				}
			}
		};
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}
}
