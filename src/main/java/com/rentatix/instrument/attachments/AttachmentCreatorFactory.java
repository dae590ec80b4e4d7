/*
 * Factory, registered with its class name as id, that makes an AttachmentCreator for the given
 * document on each call.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link AttachmentCreator}s.
 */
public class AttachmentCreatorFactory extends CommonDocumentProcessorFactory {

	public static final String ID = AttachmentCreatorFactory.class.getName();

	public AttachmentCreatorFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new creator bound to this factory and the document.
		return new AttachmentCreator(this, document);
	}
}
