package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * The base of the processors working on a document. The processor holds the document (acquired
 * when created, released once it stopped, or when disposed without having run); templates may
 * name the document as "document", its short name as "s" and its long name as "l".
 */
public abstract class CommonDocumentProcessor extends CommonProcessor implements IDocumentProcessor, IDisposable {

	private final IDocument document;

	private boolean released;

	protected CommonDocumentProcessor(IFactory factory, IDocument document) {
		super(factory);
		this.document = document;
		// A null document is allowed; it is acquired only when present, and releaseDocument skips
		// the release when there is none.
		if (document != null) {
			document.acquire();
		}
	}

	/**
	 * Drop what is cached from the document (e.g. after it changed).
	 */
	protected void clearCache() {
		// nothing by default
	}

	@Override
	protected void createUnprefixedResolver(de.obvara.tools.expression.MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		resolver.put("document", getDocument()); //$NON-NLS-1$
	}

	/**
	 * Stop the processor if it runs and give up the document.
	 */
	@Override
	public void dispose() {
		// Stopping first lets stop() release the document, so the releaseDocument call below
		// changes nothing then; a processor that never ran releases the document here.
		if (isStarted()) {
			stop();
		}
		releaseDocument();
	}

	@Override
	protected Object evaluateFallback(String expression, IArgs args) throws EvaluationException {
		if ("s".equals(expression)) { //$NON-NLS-1$
			return getShortName();
		}
		if ("l".equals(expression)) { //$NON-NLS-1$
			return getLongName();
		}
		return super.evaluateFallback(expression, args);
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	/**
	 * The full name of the document.
	 */
	public String getLongName() {
		// An empty name, not null, when there is no document, so templates using "l" or "s" still
		// get a string.
		return document == null ? "" : document.getLongName(); //$NON-NLS-1$
	}

	/**
	 * The name of the document.
	 */
	public String getShortName() {
		return document == null ? "" : document.getShortName(); //$NON-NLS-1$
	}

	/**
	 * Give up the document (once).
	 */
	protected void releaseDocument() {
		// The flag is set under the lock, so stop and dispose racing release at most once; release
		// itself runs outside the lock.
		synchronized (this) {
			if (released || document == null) {
				return;
			}
			released = true;
		}
		document.release(this);
	}

	@Override
	public void stop() throws ComponentException {
		// Read before super.stop(), which changes the state; only a processor that was running
		// releases here, and one never started keeps the document until disposed.
		boolean wasStarted = isStarted();
		super.stop();
		if (wasStarted) {
			releaseDocument();
		}
	}
}
