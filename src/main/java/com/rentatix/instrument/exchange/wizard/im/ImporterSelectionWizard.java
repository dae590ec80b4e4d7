/*
 * Wizard that lets the user choose one importer among all registered importer factories. Its child
 * role is "importer", and basicStart falls back to an "importerFactory" argument when the args
 * name no factory for that role, then adds a selection tree page that cannot be skipped before the
 * superclass start runs.
 */
package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionTreePage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.instrument.exchange.ExchangeTools;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * A generic "*" importer selection for all available importer extensions
 * 
 */
public class ImporterSelectionWizard extends ProcessorFactorySelectionWizard {

	/** Message bundle */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public ImporterSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/import");
		setChildRole("importer");
	}

	@Override
	protected void basicStart() {
		// fall back to the importer factory argument if no child factory is set
		if (InstanceSpec.get(getArgs(), getChildRole(), Object.class,
				InstanceSpec.EMPTY_SPEC).getFactory() == null) {
			// Copies the importerFactory value to the path importer.factory, the spec that
			// InstanceSpec.get just found without a factory; an existing importer factory is left
			// untouched.
			ArgTools.putPath(getArgs(), getChildRole() + ".factory",
					getArgs().get("importerFactory"));
		}

		ProcessorFactorySelectionTreePage page = new ProcessorFactorySelectionTreePage(
				"SelectImporterPage");
		page.setTitle(Msg.getString("SelectImporterPage.TitlePage")); //$NON-NLS-1$
		page.setFactories(getProcessorFactories());
		page.setMayBeSkipped(false);
		addPage(page);
		super.basicStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard#getStandardProcessorFactories()
	 */
	public IFactory[] getStandardProcessorFactories() {
		// The standard choices are all importer factories known to ExchangeTools.
		return ExchangeTools.getImporterFactories();
	}
}
