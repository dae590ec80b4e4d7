package com.rentatix.batch.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;

/**
 * TODO
 */
public abstract class CommonBatchEditor extends DocumentViewPartProcessor<BatchDocument, Object> {

	protected CommonBatchEditor(IFactory factory, BatchDocument document) {
		super(factory, document);
	}

	public void createComponent(IComponent parent) {
	}
}
