/*
 * Converter that gets its result by running a stream importer on the source document's locator, so
 * the importer reads the source itself.
 */
package com.rentatix.converter.exchange;

import com.rentatix.converter.common.CommonDocumentConverter;
import com.rentatix.converter.common.DocumentConversionException;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

public class ImporterBasedConverter extends CommonDocumentConverter {

	private IStreamImporterFactory importerFactory;

	public ImporterBasedConverter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected IDocument basicConvertDocument(IDocument document)
			throws DocumentConversionException {
		// Works on a copy of the arguments; the document entry is overwritten with null so no
		// document from the arguments is passed to the importer.
		IArgs args = getArgs().copy();
		args.put("importLocator", getDocument().getLocator());
		args.put("document", null);
		try {
			IDocument result = (IDocument) FunctorTools.perform(
					getImporterFactory(), args);
			return result;
		} catch (FunctorException e) {
			// The functor's cause, if any, is wrapped so callers see the importer's own failure.
			throw new DocumentConversionException(e.getCause() == null ? e : e
					.getCause());
		}

	}

	public IStreamImporterFactory getImporterFactory() {
		return importerFactory;
	}

	public void setImporterFactory(IStreamImporterFactory importerFactory) {
		this.importerFactory = importerFactory;
	}

}
