/*
 * Rotates pages of the document shown in the active window by launching the page-rotator processor
 * through a wizard. The angle and mode come from the functor's configuration element. perform gets
 * the window from the call arguments and hands it to rotatePages, which acts only when the subject
 * is a paged viewer. The arguments carry the document, the current page as a page range, the
 * angle, the mode and the UI component. An undo synchpoint is recorded before the processor runs,
 * and cancellation or failure is swallowed.
 */
package com.rentatix.pdf.processor.pagerotator;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.common.ConfigurableFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

public class PageRotateEffectFunctor extends ConfigurableFunctor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PageRotateEffectFunctor() {
		super();
	}

	/**
	 * Only delegates to ConfigurableFunctor; rotatePages later reads the "angle" and "mode" values
	 * through getElement().
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		rotatePages(ApplicationTools.getApplicationWindow(call.getArgs()));
		return null;
	}

	protected Object rotatePages(IApplicationWindow window)
			throws FunctorException {
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) subject;
			Args args = Args.create();
			IDocument doc = ((IDocumentProcessor) subject).getDocument();
			// The subject must also be an IDocumentProcessor, or this cast throws
			// ClassCastException; below, the page index is turned into a string, e.g. index 4
			// becomes "4".
			args.put("document", doc);
			/*
			 * The current page is set as default page range for the user
			 * interface.
			 */
			args.put("pageRange", String.valueOf(viewer.getCurrentPage()
					.getIndex()));
			// Without an "angle" value the angle defaults to 90, and without a "mode" value the
			// mode defaults to "relative"; e.g. angle 180 and no mode gives a 180 rotation in
			// relative mode.
			args.put("rotateAngle", ElementTools.getInt(getElement(),
					"angle", 90));
			args.put("rotateMode", ElementTools.getString(getElement(),
					"mode",
					"relative"));
			args.put("component", window.getComponent());

			PDDocument pdDoc = (PDDocument)doc.getImpl();
			// The undo session is found through the COS document behind the PDDocument, so getImpl
			// must return a PDDocument for this cast.
			DocumentSession session = DocumentSession.get(pdDoc.cosGetDoc());
			session.synchpoint(viewer,
					Msg.getString("Rotator.Synchpoint")); //$NON-NLS-1$

			try {
				// The processor is looked up by this factory id string; cancellation and other
				// FunctorExceptions are caught and ignored.
				WizardTools.processProcessorFactoryId(
						"com.rentatix.pdf.processor.pagerotator.PageRotatorFactory", args);
			} catch (FunctorCancelledException e) {
				// TODO LOG
			} catch (FunctorException e) {
				// TODO LOG
			}
		}
		// Null is returned whether the subject was a paged viewer or not, and whether the
		// processor succeeded or not.
		return null;
	}

}
