package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

/**
 * Base factory for importer wizards.
 * 
 */
abstract public class CommonImporterWizardFactory extends
                        CommonWizardFactory {
}
