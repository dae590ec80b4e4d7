/*
 * Menu action that starts an assessment for the document of the processor that an event targets.
 * It ties the assessment's release to that processor stopping.
 */
package com.rentatix.trusted.assessment;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class TrustedAssessmentAction extends Action {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// Enabled only when the event's target is a document processor; perform repeats the same
		// check and returns null if it fails.
		if (!(EventTools.getJEvent(call.getArgs()).getTarget() instanceof IDocumentProcessor)) {
			return false;
		}	
		return true;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		final Object target = EventTools.getJEvent(call.getArgs()).getTarget();
		if (!(target instanceof IDocumentProcessor)) {
			return null;
		}
		IDocumentProcessor doc = (IDocumentProcessor)target;
		
		IProcessor<?> processor = TrustedAssessmentTools.launchAssessment(((IDocumentProcessor) target).getDocument());
		// When the document processor stops, the assessment processor is released; if launching
		// returned null, release does nothing because null fails its instanceof check.
		doc.addNotificationListener(StoppedEvent.ID, event -> TrustedAssessmentTools.releaseAssessment(processor));
		return null;
	}
}
