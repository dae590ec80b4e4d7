package com.rentatix.trusted.viewer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

/**
 * This is an Action that opens the document of the event target in a trusted
 * viewer.
 */
public class TrustedViewerAction extends Action {

	/**
	 * The message bundle for this class
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The logger for this class
	 */
	static private final ILogger Log = PACKAGE.Log;

	@Override
	public boolean isChecked(IFunctorCall pCall) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall pCall) {
		Object evtTarget = EventTools.getJEvent(pCall.getArgs()).getTarget();
		if (!(evtTarget instanceof IDocumentProcessor)) {
			return false;
		}
		// A processor returning a null document would make the getClass call throw a
		// NullPointerException rather than disable the action.
		IDocument document = ((IDocumentProcessor) evtTarget).getDocument();
		// The lookup is only a probe: the method of the document's type (as the factory
		// dispatches it) enables the action.
		return DocumentDispatchingFactory.lookupMethod(document, TrustedViewerFactory.METHOD_TRUSTEDVIEWER) != null;
	}

	@Override
	public Object perform(IFunctorCall pCall) throws FunctorException {
		Object evtTarget = EventTools.getJEvent(pCall.getArgs()).getTarget();
		if (!(evtTarget instanceof IDocumentProcessor)) {
			return null;
		}
		// Failures are handled inside open, which logs and reports them, so perform always returns
		// null.
		TrustedViewerTools.open(((IDocumentProcessor) evtTarget).getDocument());
		return null;
	}

}
