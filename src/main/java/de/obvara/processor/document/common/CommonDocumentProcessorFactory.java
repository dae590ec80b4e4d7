package de.obvara.processor.document.common;

import java.io.IOException;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The base of the factories creating processors for the document in "document" of the args (a
 * document, or a locator or name read as one); a document whose type the factory does not
 * {@link #supports(IDocumentType)} is refused. A factory {@link #isUnique()} gives the processor
 * running for the document, if any, instead of a new one.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonDocumentProcessorFactory extends CommonProcessorFactory {

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	protected CommonDocumentProcessorFactory() {
		super();
	}

	protected abstract CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException;

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document;
		try {
			// A locator or name in "document" may need reading, so read errors fail the creation.
			document = DocumentTools.getDocument(args, ARG_DOCUMENT);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (document == null) {
			throw new ObjectCreationException("no document"); //$NON-NLS-1$
		}
		// Refused types fail before the unique lookup, so such a document never gets a running
		// processor handed back either.
		if (!supports(document.getType())) {
			throw new ObjectCreationException(getId() + " does not support " + document.getType().getId()); //$NON-NLS-1$
		}
		if (isUnique()) {
			// Only a started processor for the very same document object (identity, not equality)
			// is reused; once it stopped, a new one is created.
			for (Object instance : getInstances()) {
				if (instance instanceof CommonDocumentProcessor && ((CommonDocumentProcessor) instance).isStarted()
						&& ((CommonDocumentProcessor) instance).getDocument() == document) {
					return instance;
				}
			}
		}
		// The new processor acquires the document in its constructor.
		return basicCreateDocumentProcessor(document, args);
	}

	/**
	 * True if a document has at most one running processor of this factory: while one runs, it is
	 * returned instead of a new one.
	 */
	protected boolean isUnique() {
		// Not unique by default: every request creates its own processor.
		return false;
	}

	/**
	 * True if the factory creates processors for documents of the type (all types by default).
	 */
	public boolean supports(IDocumentType documentType) {
		// All types by default.
		return true;
	}
}
