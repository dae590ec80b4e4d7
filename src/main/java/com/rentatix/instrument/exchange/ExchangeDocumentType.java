/*
 * Document type that opens a file by running the importer that matches the file's extension and
 * taking the document it produces. It builds nothing from objects or from scratch, and its name,
 * type, extension, MIME type and label are all null.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.instrument.exchange.framework.IImporterFactory;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class ExchangeDocumentType extends
		CommonDocumentType<IDocument<Object>, Object> {

	@Override
	protected IDocument<Object> basicCreateFromImpl(ILocator locator,
			Object impl) throws IOException {
		return null;
	}

	@Override
	protected IDocument<Object> basicCreateFromLocator(ILocator locator,
			IArgs args) throws IOException {
		IImporterFactory importerFactory = ExchangeTools
				.getImporterFactoryForSource(locator);
		// Files whose extension no stream importer supports yield null, not an error.
		if (importerFactory == null) {
			return null;
		}
		IArgs importProcessorArgs = Args.create();
		importProcessorArgs.put("importLocator", locator);
		try {
			// The import runs through WizardTools.processProcessor with only "importLocator" set.
			// A cancelled import yields null, and a result that is not a document is treated as an
			// IO failure.
			Object result = WizardTools.processProcessor(importerFactory,
					importProcessorArgs);
			if (result instanceof IDocument<?>) {
				return (IDocument<Object>) result;
			}
			throw new IOException("not a document");
		} catch (FunctorCancelledException e) {
			// as expected, the document is not loaded
			return null;
		} catch (FunctorException e) {
			// Other functor failures are unwrapped: an IOException cause is rethrown as is, and
			// any other cause, or the exception itself when there is no cause, becomes the cause
			// of a new IOException.
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				// re-throw IOException as is
				throw (IOException) cause;
			}
			throw new IOException(cause == null ? e : cause);
		}
	}

	@Override
	protected IDocument<Object> basicCreateNew(IArgs args) throws IOException {
		return null;
	}

	protected void documentCreated(IDocument<Object> document) {
	}

	protected String getBaseName(Object impl) {
		return null;
	}

	protected String getBaseType(Object impl) {
		return null;
	}

	protected String getDefaultDefaultExtension() {
		return null;
	}

	protected String getDefaultDefaultMimeType() {
		return null;
	}

	public String getLabel() {
		return null;
	}

}
