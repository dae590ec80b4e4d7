package com.rentatix.instrument.exchange.framework;

import de.obvara.tools.factory.IFactory;

/**
 * Processor factory for the import functionality. The import is done by means
 * of importer implementations for different sources.
 * 
 */
public interface IImporterFactory extends IFactory {


	
}
