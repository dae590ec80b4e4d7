/*
 * Abstract base for exporter factories that adds nothing to the shared exchange factory behaviour.
 */
package com.rentatix.instrument.exchange.framework;

public abstract class CommonExporterFactory extends CommonExchangeProcessorFactory {

}
