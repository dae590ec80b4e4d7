/*
 * Creates an ExchangeLoader for the "locator" argument when some stream importer supports that
 * locator's file extension, and reports IFallbackLoader as its result type.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.application.document.processor.IFallbackLoader;
import com.rentatix.instrument.exchange.framework.IImporterFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public class ExchangeLoaderFactory extends CommonProcessorFactory {

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		ILocator locator =
			ArgTools.getLocator(args, "locator", null, DocumentLocatorFactory.get()); //$NON-NLS-1$

		IImporterFactory importerFactory =
			ExchangeTools.getImporterFactoryForSource(locator);
		// When no importer factory matches, no loader is made and null is returned, as for a
		// locator whose extension no factory lists.
		if (importerFactory == null) {
			return null;
		}
		ExchangeLoader exchangeLoader = new ExchangeLoader(this,
				importerFactory);
		// The locator is set here because ExchangeLoader.basicRun passes getLocator() to the
		// import.
		exchangeLoader.setLocator(locator);
		return exchangeLoader;

	}

	public Class<?> getResultType() {
		return IFallbackLoader.class;
	}

}
