/*
 * Enables report creation only for a viewer that currently holds a document.
 */
package de.obvara.stage.report.signature;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.functor.FunctorException;

public class CreateReportEnabled extends CommonValidationReportFunctor {

	@Override
	protected boolean basicPerform(IViewer viewer) throws FunctorException {
		if (viewer.getDocument() == null) {
			return false;
		}
		return true;
	}
}
