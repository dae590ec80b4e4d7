/*
 * Imports by loading the file at the import locator as a document and running the configured
 * converter factory on it, with this importer's document passed as targetDocument.
 */
package com.rentatix.converter.exchange;

import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * A Converter becomes an Importer by piping the input file into the converter.
 * 
 */
public class ConverterBasedImporter extends StreamImporter {

	private IFactory converterFactory;

	public ConverterBasedImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// A copy, so the document entries added here do not leak into this importer's own
		// arguments.
		IArgs args = getArgs().copy();
		IDocument doc = DocumentTools.load(getImportLocator());
		try {
			args.put("document", doc);
			args.put("targetDocument", getDocument());
			IDocument result = (IDocument) FunctorTools.perform(
					getConverterFactory(), args);
			setResult(result);
		} finally {
			doc.release(null);
		}
		ok();
	}

	public IFactory getConverterFactory() {
		return converterFactory;
	}

	public void setConverterFactory(IFactory converterFactory) {
		this.converterFactory = converterFactory;
	}

}
