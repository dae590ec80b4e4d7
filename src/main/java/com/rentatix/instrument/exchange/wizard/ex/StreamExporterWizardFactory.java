package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link StreamExporterWizard}s for the stream exporter factory named by the descriptor
 * attribute "target".
 */
public class StreamExporterWizardFactory extends CommonExporterWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new StreamExporterWizard(this, args);
	}
}
