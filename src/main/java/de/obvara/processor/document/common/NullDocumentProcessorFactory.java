package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates processors that only hold their document while they run (e.g. the target of a
 * request that works on the document directly).
 */
public class NullDocumentProcessorFactory extends CommonDocumentProcessorFactory {

	/**
	 * A processor doing nothing with its document.
	 */
	public static class NullDocumentProcessor extends CommonDocumentProcessor {

		public NullDocumentProcessor(IFactory factory, IDocument document) {
			super(factory, document);
		}
	}

	public static final String ID = NullDocumentProcessorFactory.class.getName();

	public NullDocumentProcessorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Every type supported and no reuse, so each request gets its own processor, which
		// releases the document once stopped.
		return new NullDocumentProcessor(this, document);
	}
}
