package com.rentatix.instrument.exchange.framework;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * The importer processor represents the import of data into the system.
 * 
 */
public interface IImporter extends IProcessor {

	/**
	 * Argument keys read by importers.
	 */
	public static final String ARG_DOCUMENT = "document";
	public static final String ARG_OUTPUTLOCATOR = "outputLocator";

	/**
	 * @return The {@link IDocument} holding the imported data.
	 */
	public IDocument getDocument();

}
