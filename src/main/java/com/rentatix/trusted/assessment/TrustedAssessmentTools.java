/*
 * Static helpers that start and release the viewer for a document assessment. launchAssessment
 * runs the assessment factory's functor and stores the resulting list on the document under the
 * Aspect class key. It then obtains a viewer processor, starts it or acquires a reference to it,
 * and activates it. releaseAssessment gives back one reference on a reference-counted processor.
 */
package com.rentatix.trusted.assessment;

import com.rentatix.application.aspect.Aspect;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

public class TrustedAssessmentTools {

	/**
	 * Launch an assessment processor to assess document. The processor is started, activated and returned.
	 *
	 * @param document the document to assess
	 * @throws FunctorException what went wrong
	 */
	@SuppressWarnings("unchecked")
	public static IProcessor<?> launchAssessment(IDocument<?> document) throws FunctorException {
		Args args = Args.create();
		args.put("document", document);
		List records = (List) FunctorTools.perform(
				TrustedAssessmentFactory.ID, args);
		// Returns null both here and when the viewer cannot be created, so callers get null rather
		// than an exception in these cases.
		if (records == null) {
			return null;
		}

		document.setAttribute(Aspect.class, records);

		IProcessor processor = null;
		try {
			processor = (IProcessor) FactoryTools.createInstance("com.rentatix.application.aspect.AspectViewerFactory", Args.create());
		} catch (ObjectCreationException e) {
		}
		if (processor == null) {
			return null;
		}
		processor.getArgs().put("document", document);
		// A viewer that is already running is shared: its reference count is raised instead of
		// starting it again, and releaseAssessment later lowers it.
		if (processor.isStarted()) {
			if (processor instanceof IReferenceCounter) {
				((IReferenceCounter)processor).acquire();
			}
		} else {
			processor.start();
		}
		if (processor instanceof IActivateDeactivate) {
			((IActivateDeactivate) processor).activate();
		}
		return processor;
	}


	/**
	 * Release the assessment processor.
	 */
	public static void releaseAssessment(IProcessor<?> processor) {
		if (processor instanceof IReferenceCounter) {
			((IReferenceCounter)processor).release(null);
		}
	}

	
}
