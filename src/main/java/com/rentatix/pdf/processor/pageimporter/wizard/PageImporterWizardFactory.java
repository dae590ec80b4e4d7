package com.rentatix.pdf.processor.pageimporter.wizard;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the page importer wizard, passing itself as the owning factory.
 */
public class PageImporterWizardFactory extends CommonWizardFactory {
	/**
	 * Creates an instance of the element described by the parameters contained
	 * in args.
	 * 
	 * @param args
	 *            The set of parameters for the instance to be created.
	 * @return A newly created instance of the described element.
	 */
	protected IWizard basicCreateInstance(IArgs args) {
		return new PageImporterWizard(this, args);
	}

	/**
	 * Must equal the page importer processor factory's registered id to bind the wizard to it.
	 */
	protected String getTargetFactoryId() {
		return "com.rentatix.pdf.processor.pageimporter.PageImporterFactory"; //$NON-NLS-1$
	}
}
