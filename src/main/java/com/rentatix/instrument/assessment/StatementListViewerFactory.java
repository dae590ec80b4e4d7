package com.rentatix.instrument.assessment;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

/**
 * Factory that creates StatementListViewer instances; getFactory in the viewer relies on being
 * created by this class.
 */
public class StatementListViewerFactory extends DetailViewerFactory {

	public static final String ID = "com.rentatix.instrument.assessment.StatementListViewerFactory";

	/**
	 * Create the statement list viewer.
	 * 
	 * @param args
	 *            The creation arguments
	 * @return A new {@link StatementListViewer} for this factory.
	 */
	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		// Creation arguments are not used; each call yields a new, separate viewer.
		return new StatementListViewer(this);
	}

}
