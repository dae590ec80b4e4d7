/*
 * Inserts pages into the document shown in the active window by launching the page-inserter
 * processor through a wizard. perform gets the application window from the call arguments and
 * passes it to insertPages. insertPages acts only when the window's subject is a paged viewer. It
 * then builds arguments holding the document and the UI component, records an undo synchpoint, and
 * runs the processor. Cancellation and other functor failures are swallowed, so perform returns
 * null.
 */
package com.rentatix.pdf.processor.pageinserter;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

public class PageInsertEffectFunctor implements IFunctor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param window
	 *            actual application window.
	 */
	protected void insertPages(IApplicationWindow window) {
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) subject;
			Args args = Args.create();
			// The subject must also be an IDocumentProcessor, or this cast throws
			// ClassCastException; getImpl must likewise return a PDDocument for the cast below.
			IDocument doc = ((IDocumentProcessor) subject).getDocument();
			args.put("document", doc);
			args.put("component",window.getComponent());
			PDDocument pdDoc = (PDDocument)doc.getImpl();
			// The undo session is looked up from the low-level COS document, and the synchpoint is
			// set before the processor runs under a localized label.
			DocumentSession session = DocumentSession.get(pdDoc.cosGetDoc());
			session.synchpoint(viewer,  Msg.getString("PageInsertEffectFunctor.InsertPagesUndoLabel")); //$NON-NLS-1$
			try {
				// The processor is found by this factory id string and receives the args map. A
				// FunctorCancelledException is ignored, and any other FunctorException is dropped
				// without being reported.
				WizardTools.processProcessorFactoryId("com.rentatix.pdf.processor.pageinserter.PageInserterFactory", args);
			} catch (FunctorCancelledException e) {
				// nothing to do
			} catch (FunctorException e) {
				// TODO log
			}
		}
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		insertPages(ApplicationTools.getApplicationWindow(call.getArgs()));
		return null;
	}


}
