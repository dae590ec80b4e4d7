/*
 * Selection wizard for the exporter child role. Before starting, it moves a preset
 * "exporterFactory" argument into the role's factory path when no factory is set. It then adds a
 * tree page that cannot be skipped, listing processor factories. The standard factories offered
 * are all exporters, or only those for the "document" argument's type when that document can be
 * loaded.
 */
package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionTreePage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.instrument.exchange.ExchangeTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * Wizard to select an {@link IStreamExporter} {@link IFactory} which is used to
 * create the exporting mechanism
 * <p>
 * 
 */
public class ExporterSelectionWizard extends ProcessorFactorySelectionWizard {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public ExporterSelectionWizard(IWizardFactory delegate, IArgs args) {
		super(delegate, args);
		setDefaultImageName("icons/export");
		setChildRole("exporter");
	}

	@Override
	protected void basicStart() {
		// if no factory is given for the child role, use the preset exporter
		// factory
		InstanceSpec spec = InstanceSpec.get(getArgs(),
				getChildRole(), Object.class, InstanceSpec.EMPTY_SPEC);
		// For example, with role "exporter" and no factory in the spec, the "exporterFactory"
		// argument is written to the path "exporter.factory".
		if (spec.getFactory() == null) {
			ArgTools.putPath(getArgs(), getChildRole()
					+ ".factory",
					getArgs().get("exporterFactory"));
		}

		ProcessorFactorySelectionTreePage page = new ProcessorFactorySelectionTreePage(
				"SelectExporterPage"); //$NON-NLS-1$
		page.setTitle(Msg.getString("SelectExporterPage.TitlePage", new Object[0]));
		page.setFactories(getProcessorFactories());
		page.setMayBeSkipped(false);
		addPage(page);
		super.basicStart();
	}

	@Override
	public IFactory[] getStandardProcessorFactories() {
		IDocument document;
		try {
			document = DocumentTools.getDocument(getArgs(),
					"document");
		} catch (IOException e) {
			// A load failure counts as no document, so all exporters are offered.
			document = null;
		}
		if (document == null) {
			// no document type available, so offer all exporters
			return ExchangeTools.getExporterFactories();
		} else {
			return ExchangeTools.getExporterFactories(document.getType());
		}
	}

}
