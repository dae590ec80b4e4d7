/*
 * A wizard for PostScript import that adds nothing to StreamImporterWizard beyond passing its
 * factory and args on.
 */
package com.rentatix.pdf.exchange.ps;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizard;

import de.obvara.tools.functor.IArgs;

public class PSImporterWizard extends StreamImporterWizard {

	public PSImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

}
