/*
 * Abstract base for importer factories that declares IImporter as the result type of the
 * processors they create.
 */
package com.rentatix.instrument.exchange.framework;

public abstract class CommonImporterFactory extends CommonExchangeProcessorFactory {

	public CommonImporterFactory(){
		super();
	}

	@Override
	public Class getResultType() {
		return IImporter.class;
	}

	
	
}
