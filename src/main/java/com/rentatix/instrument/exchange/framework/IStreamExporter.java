/*
 * Exporter contract for output written through a locator, supplied under the exportLocator
 * argument key and read back through getExportLocator.
 */
package com.rentatix.instrument.exchange.framework;

import de.obvara.tools.locator.ILocator;

public interface IStreamExporter extends IExporter {

	public final static String ARG_EXPORTLOCATOR = "exportLocator";

	public ILocator getExportLocator();

}
