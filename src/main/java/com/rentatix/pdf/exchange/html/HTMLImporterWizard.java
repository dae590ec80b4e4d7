/*
 * Wizard for importing a stream that runs the standard stream importer start first and then adds
 * the page for editing HTML borders.
 */
package com.rentatix.pdf.exchange.html;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Wizard for a HTML Importer
 * 
 * 
 */
public class HTMLImporterWizard extends StreamImporterWizard {

	/**
	 * Constructor
	 * 
	 * @param factory
	 * @param args
	 */
	public HTMLImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void basicStart() {
		super.basicStart();
		addPage(new HTMLImportPage());
	}
}
