/*
 * Saves an opaque document by copying its bytes to a new location and then rebinding the document
 * to that location.
 */
package com.rentatix.document.unknown;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnknownSaveFunctor extends CommonSaveFunctor {

	/*
	 * Copies the raw content of the document's current locator to the target
	 * locator.
	 */
	@Override
	protected Object basicSave(IDocument document, ILocator locator, IArgs args)
			throws FunctorException {
		// A null target means there is nothing to write, so the document is returned unchanged.
		if (locator == null) {
			return document;
		}
		ILocator existing = document.getLocator();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = existing.getInputStream();
			out = locator.getOutputStream();
			StreamTools.copyStream(in, false, out, false);
		} catch (IOException e) {
			// I/O failures surface as FunctorExecutionException; both streams are still closed in
			// the finally block.
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(in);
			StreamTools.close(out);
		}
		((UnknownDocument) document).setLocator(locator);
		// The document was rebound to the target just above, and UnknownDocument.setLocator makes
		// that target read-only. A document of any other class fails that cast.
		return document;
	}

}
