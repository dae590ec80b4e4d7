/*
 * Marker interface for processors that perform an export; it adds no members to IProcessor.
 */
package com.rentatix.instrument.exchange.framework;

import de.obvara.processor.model.IProcessor;

public interface IExporter extends IProcessor {

}
