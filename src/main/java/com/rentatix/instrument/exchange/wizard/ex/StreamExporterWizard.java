package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.exchange.framework.IStreamExporter;

import de.obvara.tools.functor.IArgs;

/**
 * Wizard of a stream exporter: asks for the file (or folder) to export to ({@link ExportFilePage})
 * unless the args name it, then runs the target exporter.
 */
public class StreamExporterWizard extends CommonExporterWizard {

	public StreamExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The file page is added only when the args carry no export locator; with one given, the
		// wizard asks for no target.
		if (getArgs().get(IStreamExporter.ARG_EXPORTLOCATOR) == null) {
			addPage(new ExportFilePage());
		}
	}
}
