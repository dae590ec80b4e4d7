/*
 * Loads a document from the processor's args, opens it in a viewer and makes that viewer the
 * result; document and viewer stay readable through the getters afterwards.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IOpener;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.viewer.common.ViewerTools;

/**
 * Opens a document: loads it (see {@link DocumentLoaderFactory}) and shows it in its viewer.
 */
@SuppressWarnings("rawtypes")
public class DocumentOpener extends CommonProcessor implements IOpener {

	private IDocument document;

	private IViewer viewer;

	public DocumentOpener(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		document = DocumentLoaderFactory.load(getArgs());
		try {
			viewer = ViewerTools.open(document);
		} finally {
			document.release(document);
		}
		setResult(viewer);
		ok();
	}

	public IDocument getDocument() {
		return document;
	}

	public IViewer getViewer() {
		return viewer;
	}
}
