/*
 * Creates PSImporterWizard instances and ties them to the PostScript importer by returning
 * PSImporterFactory.ID as the target factory id.
 */
package com.rentatix.pdf.exchange.ps;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizardFactory;

import de.obvara.tools.functor.IArgs;

public class PSImporterWizardFactory extends StreamImporterWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PSImporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return PSImporterFactory.ID;
	}

}
