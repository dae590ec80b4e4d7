/*
 * Creates a new FieldList for each view-part request and passes itself as its creator; ID is the
 * public identifier string of this factory.
 */
package com.rentatix.instrument.fieldlist;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class FieldListFactory extends DetailViewerFactory {
	public static final String ID = "com.rentatix.instrument.fieldlist.FieldListFactory"; //$NON-NLS-1$

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new FieldList(this);
	}

}
