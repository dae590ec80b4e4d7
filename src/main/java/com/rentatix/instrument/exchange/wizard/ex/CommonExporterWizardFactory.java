package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;

/**
 * Implements an {@link IWizardFactory} for a wizard based on an output format
 * (i.e. {@link CommonExporterWizard})
 * 
 */
public abstract class CommonExporterWizardFactory extends
		CommonDocumentWizardFactory {

}
