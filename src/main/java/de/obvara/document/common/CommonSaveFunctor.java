package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * A functor saving a document to the locator in "locator" of the args (or to its own locator);
 * a document saved is no longer changed.
 */
public abstract class CommonSaveFunctor extends CommonDocumentFunctor {

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	protected CommonSaveFunctor() {
		super();
	}

	@Override
	protected Object basicPerform(IDocument document, IArgs args) throws FunctorException {
		// Without "locator" in the args, the document's own locator is used, which may be null.
		ILocator locator = ArgTools.getLocator(args, ARG_LOCATOR, document.getLocator(), DocumentLocatorFactory.get());
		Object result = basicSave(document, locator, args);
		if (document instanceof CommonDocument) {
			CommonDocument<?> common = (CommonDocument<?>) document;
			// Only a CommonDocument gets its locator updated and its changed flag cleared, and
			// only after basicSave returned. Other documents are left as they are.
			if (locator != null && common.getLocator() != locator) {
				common.setLocator(locator);
			}
			common.setChanged(false);
		}
		return result;
	}

	protected abstract Object basicSave(IDocument document, ILocator locator, IArgs args) throws FunctorException;
}
