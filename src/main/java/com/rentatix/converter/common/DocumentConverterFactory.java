package com.rentatix.converter.common;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * A fancy Dispatcher to create the correct converter for the concrete
 * application in place.
 */
public class DocumentConverterFactory extends DocumentDispatchingFactory {

	/**
	 * Name of the dispatch method used to pick the application-specific converter factory.
	 */
	public static final String METHOD_DOCUMENTCONVERTER = "DocumentConverter";

	@Override
	protected String getMethodName() {
		return METHOD_DOCUMENTCONVERTER;
	}

}
