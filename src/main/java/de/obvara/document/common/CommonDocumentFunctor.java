package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A functor working on a document: the document is the receiver of the call or the value of
 * "document" in its args.
 */
public abstract class CommonDocumentFunctor extends CommonFunctor {

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	protected CommonDocumentFunctor() {
		super();
	}

	protected abstract Object basicPerform(IDocument document, IArgs args) throws FunctorException;

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// A null args becomes empty, so basicPerform never gets null.
		IArgs args = call.getArgs() == null ? Args.create() : call.getArgs();
		// The receiver takes precedence; "document" in the args is used only when the receiver is
		// no IDocument. If neither is one, the call fails.
		Object document = call.getReceiver();
		if (!(document instanceof IDocument)) {
			document = args.get(ARG_DOCUMENT);
		}
		if (!(document instanceof IDocument)) {
			throw new FunctorExecutionException("no document"); //$NON-NLS-1$
		}
		return basicPerform((IDocument) document, args);
	}
}
