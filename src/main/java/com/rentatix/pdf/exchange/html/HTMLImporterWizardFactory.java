package com.rentatix.pdf.exchange.html;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Factory for a HTML Importer
 * 
 * 
 */
public class HTMLImporterWizardFactory extends StreamImporterWizardFactory {

	/**
	 * Constructor
	 */
	public HTMLImporterWizardFactory() {
		super();
	}

	protected IWizard basicCreateInstance(IArgs args) {
		return new HTMLImporterWizard(this, args);
	}

	/**
	 * @return The ID of the HTMLImporterFactory
	 */
	protected String getTargetFactoryId() {
		return HTMLImporterFactory.ID;
	}
}
