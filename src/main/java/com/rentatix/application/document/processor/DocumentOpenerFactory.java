/*
 * Supplies a new DocumentOpener per request under its class name as factory id; the args passed
 * here are ignored.
 */
package com.rentatix.application.document.processor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link DocumentOpener}s.
 */
public class DocumentOpenerFactory extends CommonProcessorFactory<DocumentOpener> {

	public static final String ID = DocumentOpenerFactory.class.getName();

	public DocumentOpenerFactory() {
		super();
		setId(ID);
	}

	@Override
	protected DocumentOpener basicCreateInstance(IArgs args) {
		return new DocumentOpener(this);
	}
}
