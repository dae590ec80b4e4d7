package com.rentatix.instrument.search;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the search center, the side view searching the text of the current PDF document (one
 * per application window).
 */
public class SearchCenterFactory extends DetailViewerFactory {

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		// Each call builds a new SearchCenter bound to this factory. The args are not used.
		return new SearchCenter(this);
	}

}
