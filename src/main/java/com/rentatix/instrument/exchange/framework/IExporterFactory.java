package com.rentatix.instrument.exchange.framework;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * Exporter factories are selected by their source document type.
 */
public interface IExporterFactory extends IFactory {

	/** 
	 * returns a description of the output type, e.g. PDF Export
	 *
	 * @return
	 */
	public String getDescription();
	
	/**
	 * @return The document type of the source for the export. It will be used to calculate the list of exporters for the 
	 * {@link ExchangeTools#getExporterFactories}
	 */
	public IDocumentType getSourceType();
	
	
}
