package com.rentatix.instrument.exchange.wizard.im;

/**
 * Base factory for stream importer wizards.
 * 
 */
abstract public class StreamImporterWizardFactory extends
                        CommonImporterWizardFactory {
}
