/*
 * Loads a document through the document loader functor using this processor's arguments, then
 * launches the trusted viewer factory with those same arguments. The loaded document is stored
 * both in the argument map and in a field. If loading yields null, the processor cancels instead.
 * Otherwise it marks success after the launch, and releases the document whether the launch
 * returns or throws.
 */
package com.rentatix.trusted.open;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IOpener;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;

public class TrustedOpener extends CommonProcessor implements IOpener {

	private IDocument document;

	/**
	 * Set only after a launch returns; stays null when loading yields null or the launch throws.
	 */
	private IViewer viewer;

	protected TrustedOpener(IFactory pFactory) {
		super(pFactory);
	}

	/**
	 * execute
	 * 
	 * @throws Exception
	 */
	protected void basicRun() throws Exception {
		IDocument document;
		try {
			document = (IDocument) FunctorTools.perform("com.rentatix.application.document.processor.DocumentLoaderFactory",
					getArgs());
		} catch (FunctorExecutionException e) {
			// Rethrows the loader's own cause rather than the functor wrapper, so callers see the
			// loading failure itself.
			throw (Exception) e.getCause();
		}
		// Put before the launch below, which receives this same argument map.
		getArgs().put("document", document);
		setDocument(document);
		if (getDocument() == null) {
			cancel();
			return;
		}
		try {
			viewer = (IViewer) FunctorTools.launch("com.rentatix.trusted.viewer.TrustedViewerFactory", getArgs());
			ok();
		} finally {
			// Runs even when the launch throws; ok() is then skipped but the document is still
			// released.
			getDocument().release(getDocument());
		}
	}

	/**
	 * @return document
	 */
	public IDocument getDocument() {
		return document;
	}

	public IViewer getViewer() {
		return viewer;
	}

	/**
	 * @param document
	 */
	protected void setDocument(IDocument document) {
		this.document = document;
	}
}
