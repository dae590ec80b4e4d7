package com.rentatix.instrument.exchange.framework;

import de.obvara.tools.locator.ILocator;

/**
 * The interface of a stream importer. This means an importer which works based on
 * an input given by an import locator.
 * 
 *
 */
public interface IStreamImporter extends IImporter {


	/**
	 * Argument key for the import source.
	 */
	public final static String ARG_IMPORTLOCATOR = "importLocator";

	public ILocator getImportLocator();

	
}
